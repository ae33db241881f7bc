/*
 * A base for intentions that convert a Markdown article. It is available only for a MarkdownFile
 * that belongs to a help module and resolves to an article proxy. It produces no preview and asks
 * the platform to run invoke inside a write action. Subclasses get isScratchFile to exclude
 * scratch files.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;

public abstract class MdToXmlArticleIntentionBase implements IntentionAction {
    @Override
    public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        return (file instanceof MarkdownFile) && HelpSolution.getInstance(project).getModuleForFile(file) != null && Article.getArticleProxy(file) != null;
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public boolean startInWriteAction() {
        // True, so the platform wraps a subclass's invoke in a write action.
        return true;
    }

    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    protected boolean isScratchFile(@NotNull PsiFile file) {
        // True only when the file's virtual file resolves to the scratch root type; files outside
        // scratches resolve to another type or none.
        return ScratchRootType.getInstance().equals(ScratchFileService.findRootType(file.getVirtualFile()));
    }
}
