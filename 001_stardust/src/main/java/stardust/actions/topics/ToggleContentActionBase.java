/*
 * Folds or unfolds the editor regions of XML tags chosen by a filter that each subclass supplies.
 * update enables the action only for files that resolve to an article. actionPerformed refreshes
 * the fold regions, passes every descendant of the root tag through the filter, and sets the
 * region starting on each accepted tag's line to one fixed state. The filter and that state are
 * set at construction and do not change afterwards.
 */
package stardust.actions.topics;

import com.intellij.codeInsight.folding.CodeFoldingManager;
import com.intellij.codeInsight.folding.impl.FoldingUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;

public abstract class ToggleContentActionBase extends AnAction {
    /**
     * Decides tag by tag whether a region is touched; a tag the filter rejects keeps its current
     * fold state.
     */
    private final Function<XmlTag, Boolean> filter;
    /**
     * True expands the matched regions and false collapses them.
     */
    private final boolean doExpand;

    ToggleContentActionBase(@NlsActions.ActionText String text, @NlsActions.ActionDescription String description, Function<XmlTag, Boolean> filter, boolean doExpand) {
        super(text, description, null);
        this.filter = filter;
        this.doExpand = doExpand;
    }

    /**
     * The action is disabled when there is no project, no PSI file, or the file has no article
     * proxy.
     */
    public void update(@NotNull final AnActionEvent e) {
        Project project = e.getData(CommonDataKeys.PROJECT);
        if (project != null) {
            PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
            e.getPresentation().setEnabled(psiFile != null && Article.getArticleProxy(psiFile) != null);
        } else {
            e.getPresentation().setEnabled(false);
        }

    }


    @NotNull
    public ActionUpdateThread getActionUpdateThread() {
        // Tells the platform to call update on a background thread rather than the UI thread.
        return ActionUpdateThread.BGT;
    }

    private List<XmlTag> collectTags(@Nullable XmlTag parentTag) {
        List<XmlTag> result = new ArrayList<>();
        collectTags(parentTag, result);
        return result;
    }

    // Recursively gathers all descendant tags accepted by the filter
    private void collectTags(@Nullable XmlTag parentTag, @NotNull List<XmlTag> result) {
        // The walk is pre-order: each tag is tested before its children, and children of rejected
        // tags are still visited. The root tag itself is never tested.
        if (parentTag != null) {
            for (XmlTag tag : parentTag.getSubTags()) {
                if (filter.apply(tag)) result.add(tag);
                collectTags(tag, result);
            }
        }
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        // Throws if the event carries no editor, because update does not check for one.
        Editor editor = Objects.requireNonNull(e.getData(CommonDataKeys.EDITOR));
        Project project = editor.getProject();
        if (project != null) {
            PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
            CodeFoldingManager codeFoldingManager = CodeFoldingManager.getInstance(project);
            // Fold regions are rebuilt first so that the lookup below sees regions for the current
            // text.
            codeFoldingManager.updateFoldRegions(editor);
            // A null file, a non-XML file, or a file without a root tag yields an empty list, and
            // nothing changes.
            List<XmlTag> tags = Optional.ofNullable(psiFile)
                    .map((o) -> ObjectUtils.tryCast(o, XmlFile.class))
                    .map(XmlFile::getRootTag)
                    .map(this::collectTags).orElse(Collections.emptyList());
            if (!tags.isEmpty()) {
                Runnable processor = () -> {
                    for (XmlTag tag : tags) {
                        // Regions are matched by line only. The tag's start offset becomes a line
                        // number and the region starting on that line is used, so a tag with no
                        // region beginning on its line is skipped.
                        FoldRegion region = FoldingUtil.findFoldRegionStartingAtLine(editor,
                                editor.getDocument().getLineNumber(tag.getTextOffset()));
                        if (region != null) {
                            region.setExpanded(this.doExpand);
                        }
                    }
                };
                // All state changes run inside one batch folding operation.
                editor.getFoldingModel().runBatchFoldingOperation(processor);
            }
        }
    }

}
