/*
 * Base class for actions that act on the project's instant preview panel: subclasses pass their
 * event to getPreviewPanel to reach the panel through the project's HelpSolution.
 */
package stardust.ui.instantPreview;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;

/**
 * Base class for actions within the InstantPreviewPanel.
 */
public abstract class PreviewPanelAction extends AnAction {
    /**
     * This flag is only stored and returned; setting it does not change the action's presentation.
     */
    private boolean isEnabled = false;

    public PreviewPanelAction() {
        this(null, null, null);
    }

    public PreviewPanelAction(final @Nullable @NlsActions.ActionText String text, final @Nullable @NlsActions.ActionDescription String description, final @Nullable Icon icon) {
        super(text, description, icon);
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Returns the instant preview panel associated with the current project.
     *
     * @param event - The current event
     */
    @Nullable
    final protected IStardustInstantPreview getPreviewPanel(@NotNull final AnActionEvent event) {
        // Returns null when the event carries no project. Otherwise it returns whatever
        // findInstantPreviewPanel gives, which may be null, so callers check before use.
        Project project = event.getProject();
        if (project != null) {
            var solution = HelpSolution.getInstance(project);
            return solution.findInstantPreviewPanel();
        }
        return null;
    }
}
