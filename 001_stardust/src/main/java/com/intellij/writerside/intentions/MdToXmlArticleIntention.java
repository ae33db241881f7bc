/*
 * Converts a Markdown article into an XML topic in place. The Markdown is transformed to topic
 * XML, the file is renamed to the same base name with a ".topic" extension, its text is replaced
 * with the XML, and the result is reformatted. If the transformation yields empty XML, nothing
 * changes. If a topic with that name already exists, an error is shown and the file is left as it
 * was. On top of the base checks, availability excludes scratch files.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.actions.FileInEditorProcessor;
import com.intellij.codeInsight.actions.ReformatCodeRunOptions;
import com.intellij.codeInsight.actions.TextRangeType;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.writerside.nebula.markdown.TransformedMarkdown;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.compress.utils.FileNameUtils;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpModuleKt;
import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Utils;

public class MdToXmlArticleIntention extends MdToXmlArticleIntentionBase {
    @Override
    public @IntentionName @NotNull String getText() {
        return StardustBundle.message("intention.name.convert.this.article.to.xml.format");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
        return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        // The base check already requires a Markdown article in a help module; scratch files are
        // refused on top of that.
        return super.isAvailable(project, editor, file) && !isScratchFile(file);
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        HelpModule module = HelpSolution.getInstance(project).getModuleForFile(file);
        // Non-null because the base isAvailable requires a module for the file.
        assert module != null;
        TransformedMarkdown transformedMarkdown = TransformedMarkdown.transformToTopicXml(file, false, HelpModuleKt.getidGenerator(module));
        String xml = transformedMarkdown.getTransformedTopicXml().getXml();
        if (StringUtil.isNotEmpty(xml)) {
            // For example, "intro.md" gives "intro.topic".
            String topicFileName = FileNameUtils.getBaseName(file.getName()) + ".topic";
            // This check runs before any change, so on a name clash both the Markdown file and the
            // existing topic stay untouched.
            if (module.findTopicFile(topicFileName) != null) {
                Utils.showError(String.format("Cannot convert because \"%s\" already exists", topicFileName), project, null);
                return;
            }
            AtomicBoolean refactoringCalled = new AtomicBoolean(false);
            // invokeAndWait blocks until the rename finishes on the event thread, so the flag is
            // set before it is read below. The AtomicBoolean carries the result out of the lambda.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                RenameRefactoring renameRefactoring = RefactoringFactory.getInstance(project).createRename(file, topicFileName, false, true);
                UsageInfo[] usages = renameRefactoring.findUsages();
                refactoringCalled.set(usages.length > 0);
                renameRefactoring.doRefactoring(usages);
            });
            // the refactoring found no usages, so rename the file directly
            if (!refactoringCalled.get()) {
                file.setName(topicFileName);
            }
            PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
            Document document = manager.getDocument(file);
            // Replaces the whole text, from offset 0 to the current length, with the XML.
            // Committing then updates the PSI so that the reformat sees the new content.
            document.replaceString(0, file.getTextLength(), xml);
            manager.commitDocument(document);
            // The topic is found again by its new name in the module's topic folders and
            // reformatted as a whole file.
            PsiFile topic = module.findPsiFileInOneOf(topicFileName, HelpModuleKt.getTopicsFolders(module));
            FileInEditorProcessor processor = new FileInEditorProcessor(topic, editor, new ReformatCodeRunOptions(TextRangeType.WHOLE_FILE));
            processor.processCode();
        }
    }
}
