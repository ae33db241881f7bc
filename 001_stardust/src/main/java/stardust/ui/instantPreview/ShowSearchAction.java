/*
 * Toggles the instant preview's search panel for the project in the action event, reading the
 * toggle state from the panel's current visibility rather than from a stored flag. Whether the
 * action is enabled comes from a flag set by callers through setSearchActionEnabled, which update
 * applies on every refresh. Each state change is also recorded, so wasSelected reports the last
 * requested state. Showing the panel activates the main tool window and focuses the search field,
 * and hiding it clears the search.
 */
package stardust.ui.instantPreview;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.util.ObjectUtils;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Writerside;

public final class ShowSearchAction extends ToggleAction {
   /**
    * Starts false, so the action stays disabled until a caller enables it through
    * setSearchActionEnabled.
    */
   private boolean isEnabled = false;
   private boolean rememberedVisible = false;

   /**
    * Looks up the instance registered under ACTION_ID; the cast assumes that registration is of
    * this class.
    */
   public static ShowSearchAction getManagedInstance() {
     return (ShowSearchAction) ActionManager.getInstance().getAction(ACTION_ID);
   }

   public void update(@NotNull AnActionEvent e) {
     super.update(e);
     // Applied after super.update, so this flag decides enablement whatever the toggle state is.
     e.getPresentation().setEnabled(this.isEnabled);
   }

   @Override
   public @NotNull ActionUpdateThread getActionUpdateThread() {
     return ActionUpdateThread.BGT;
   }

   public void setSearchActionEnabled(boolean enabled) {
     isEnabled = enabled;
   }

   public ShowSearchAction() {
     super(StardustBundle.message("instant.preview.top.search.label"), StardustBundle.message("instant.preview.top.search.description"), AllIcons.Actions.Find);
   }

   private static @Nullable InstantPreviewPanel getPreviewPanel(Project project) {
     // Yields null when the project is null, when no preview panel is found, or when the found
     // object is not an InstantPreviewPanel.
     return Optional.ofNullable(project).map(HelpSolution::getInstance).map(HelpSolution::findInstantPreviewPanel).map(o -> ObjectUtils.tryCast(o, InstantPreviewPanel.class)).orElse(null);
   }

   /**
    * Reports the last state passed to setSelected, which can differ from the panel's current
    * visibility.
    */
   public boolean wasSelected() {
     return this.rememberedVisible;
   }

   public boolean isSelected(@NotNull AnActionEvent e) {
     InstantPreviewPanel previewPanel = getPreviewPanel(e.getProject());
     // With no preview panel, the toggle reads as not selected.
     return previewPanel != null && previewPanel.getSearchPanel().isVisible();
   }

   public void setSelected(@NotNull AnActionEvent e, boolean state) {
     Project project = e.getProject();
     InstantPreviewPanel previewPanel = getPreviewPanel(project);
     if (previewPanel != null) {
         setSelected(previewPanel, state);
     }
   }

   /**
    * Lets callers that already hold a panel change the state without an action event.
    */
   void setSelected(@NotNull InstantPreviewPanel previewPanel, boolean state) {
     SearchPanel searchPanel = previewPanel.getSearchPanel();
     searchPanel.setVisible(state);
     // Recorded even when the tool window below is missing, so wasSelected follows the request,
     // not the focus outcome.
     this.rememberedVisible = state;
     if (state) {
         Project project = previewPanel.getSolution().getIdeaProject();
         ToolWindow toolWindow = Writerside.INSTANCE.findMainToolWindow(project);
         if (toolWindow != null) {
             // Focus is requested only after the main tool window is found and activated.
             toolWindow.activate(null, true, true);
             searchPanel.requestSearchFieldFocus();
         }
     } else {
         // Hiding also drops the current query, so reopening starts with an empty search.
         searchPanel.clearSearch();
     }
   }

   public static final String ACTION_ID = "Writerside.Preview.Find";
}
