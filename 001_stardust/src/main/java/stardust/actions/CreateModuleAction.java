/*
 * Asks the user for a module name, creates a help module of that name in the project's help
 * solution, opens the preview tool window, and registers a help instance for the new module. The
 * instance's id is built from the initials of the name. The action is enabled only while a help
 * solution is found for the project. IOException from module or instance creation is logged, not
 * shown to the user.
 */
package stardust.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.writerside.toolwindow.ToolWindowHelpersKt;
import com.intellij.writerside.ui.solution.changes.InstanceData;
import com.intellij.writerside.ui.solution.changes.InstancesKt;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.HelpSolutionKt;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustBundle;

public class CreateModuleAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(CreateModuleAction.class);

    public CreateModuleAction() {
        super(StardustIcons.Module);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // showInputDialog returns null on cancel and the typed text otherwise; this code does not
        // reject an empty or blank name.
        String moduleName = Messages.showInputDialog(
                project,
                StardustBundle.message("CreateModuleAction.specify.new.module.name"),
                StardustBundle.message("CreateModuleAction.specify.new.module.dialog.title"),
                StardustIcons.Module
        );
        // dialog was cancelled
        if (moduleName == null) {
            return;
        }
        try {
            HelpSolution parent = HelpSolution.getInstance(project);
            // The module must exist before the instance, because createHelpInstance takes it as an
            // argument. If this line throws, the preview window is not opened and no instance is
            // created.
            HelpModule helpModule = HelpSolutionKt.createHelpModule(parent, moduleName);
            ToolWindowHelpersKt.forcePreviewToolWindow(project, true);
            // The instance id is the lowercased first letter of each whitespace-separated word,
            // e.g. "User Guide" gives "ug". A name starting with whitespace yields an empty
            // leading token, which is skipped.
            String id = Arrays.stream(moduleName.split("\\s+")).filter(s -> !s.isEmpty()).map(s -> s.substring(0, 1).toLowerCase(Locale.ROOT)).collect(Collectors.joining());
            InstanceData instanceData = new InstanceData(moduleName, id);
            // The instance title is the full typed name, and the instance is tied to both the
            // solution and the new module.
            InstancesKt.createHelpInstance(instanceData, parent, helpModule, false, true);
        } catch (IOException ex) {
            // Failures are only logged with the module name; no dialog is shown from here.
            LOG.error("Can't create `" + moduleName + "`", ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The action is greyed out whenever no help solution is found for the event's project.
        HelpSolution parent = HelpSolution.getInstance(e.getProject());
        e.getPresentation().setEnabled(parent != null);
    }
}
