/*
 * Runs the collapse action and then the expand action, looking both up by their registered IDs.
 * Excluded content ends up folded and included content unfolded in one step.
 */
package stardust.actions.topics;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ToggleContentAction extends ToggleContentActionBase {
    public ToggleContentAction() {
        super("Toggle Expanded Content", "Expands content included in the current instance and collapses other content.", (xmlTag) -> {
            return true;
        }, true);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Collapse runs first, so if both passes match the same region, the later expand leaves it
        // expanded.
        AnAction collapse = ActionManager.getInstance().getAction("Writerside.Content.Collapse");
        collapse.actionPerformed(e);
        AnAction expand = ActionManager.getInstance().getAction("Writerside.Content.Expand");
        expand.actionPerformed(e);
    }

}
