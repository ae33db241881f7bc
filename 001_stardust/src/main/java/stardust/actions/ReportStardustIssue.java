/*
 * Opens the issue report dialog for the project's HelpSolution; the action stays enabled at all
 * times and works during indexing.
 */
package stardust.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

import stardust.actions.ui.StardustIssueReportDialog;
import stardust.project.HelpSolution;

/**
 * Runs {@code Report Stardust Issue} action.
 */
public class ReportStardustIssue extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(ReportStardustIssue.class);

    /**
     * Returns the update thread identifier.
     * @return the update thread identifier.
     */
    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // update only sets a flag and touches no UI or PSI, so it can run on a background thread.
        return ActionUpdateThread.BGT;
    }

    public void actionPerformed(@NotNull AnActionEvent e) {

        StardustIssueReportDialog debugDialog = new StardustIssueReportDialog(HelpSolution.getInstance(e.getProject()));

        // The size must be set before setLocationRelativeTo(null), because Swing centers the
        // window on screen using its current size.
        debugDialog.setSize(837, 280);
        debugDialog.setLocationRelativeTo(null);
        debugDialog.setVisible(true);

    }


    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(true);
    }
}
