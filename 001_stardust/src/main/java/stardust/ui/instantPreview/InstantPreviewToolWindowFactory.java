/*
 * Supplies the Instant Preview tool window, anchored on the right and offered only for projects
 * whose HelpSolution reports itself valid. Because the factory is DumbAware, the window stays
 * usable during indexing. When the window is built, it puts either a message label, if JCEF is
 * unsupported, or the project's preview panel into a single content, then adds the extra gear
 * actions.
 */
package stardust.ui.instantPreview;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.jcef.JBCefApp;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.ui.icons.StardustIcons;
import stardust.util.EditorUtils;
import stardust.util.StardustBundle;

/**
 * ToolWindow factory for the Instant Preview tool window.
 */
public class InstantPreviewToolWindowFactory implements ToolWindowFactory, DumbAware {
    private static final Logger LOG = Logger.getInstance(InstantPreviewToolWindowFactory.class);

    /**
     * Whether the factory accepts the given project
     *
     * @param project the current project
     * @return true if the project is accepted, false otherwise
     */
    @Override
    public boolean isApplicable(@NotNull final Project project) {
        boolean result = HelpSolution.getInstance(project).isValid();
        LOG.debug("isApplicable for " + project.getName() + ": " + result);
        return result;
    }


    @Override
    public void createToolWindowContent(@NotNull final Project project, @NotNull final ToolWindow toolWindow) {
        JComponent component;
        if (!JBCefApp.isSupported()) {
            // JCEF is not available
            component = new JLabel(StardustBundle.message("instant.preview.jcef.not.available"));
        } else {
            // Has preview panel
            var solution = HelpSolution.getInstance(project);
            var instantPreviewPanel = solution.findOrCreateInstantPreviewPanel();
            var activeArticleEditor = EditorUtils.getActiveArticleEditor(solution);
            // The panel is given the current article editor right away, so it starts from the open
            // article. If there is no active editor, or it is not a TextEditor, the panel is left
            // unchanged.
            if (activeArticleEditor instanceof TextEditor textEditor) {
                instantPreviewPanel.onActiveEditorChanged(textEditor);
            }
            component = instantPreviewPanel.getJComponent();
        }
        // The content has no display name and is not lockable, and the label and the panel go
        // through the same path.
        toolWindow.getContentManager().addContent(toolWindow.getContentManager().getFactory().createContent(component, null, false));
        toolWindow.setAdditionalGearActions(new InstantPreviewAdditionalGearActionsGroup());
    }

    @Override
    public @NotNull ToolWindowAnchor getAnchor() {
        return ToolWindowAnchor.RIGHT;
    }

    @Override
    public @Nullable Icon getIcon() {
        return StardustIcons.ToolWindowPreview;
    }
}
