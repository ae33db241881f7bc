/*
 * Node provider that lets the topic structure view add Procedure children, toggled by a checkbox
 * or by Ctrl+Alt+P. All of its labels are read from StardustMessages.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Procedure;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class TopicContentProceduresProvider extends TopicContentBaseProvider<Procedure> {

    TopicContentProceduresProvider() {
        // Fixes the element type so the base class collects Procedure children, which
        // TopicTreeViewElement leaves out of its own child list.
        super(Procedure.class);
    }

    @Override
    public @NotNull String getCheckBoxText() {
        return StardustMessages.getInstance().getMessage("views.procedures");
    }

    @Override
    public Shortcut @NotNull [] getShortcut() {
        return new Shortcut[]{KeyboardShortcut.fromString("control alt P")};
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return StardustMessages.getInstance().getMessage("views.show.procedures");
            }

            @Override
            public String getDescription() {
                // The description has its own message key, whereas the Chapter provider gives
                // none.
                return StardustMessages.getInstance().getMessage("views.show.procedure.elements.in.topic.structure");
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.ProcedureTag;
            }
        };
    }

    @Override
    public @NotNull String getName() {
        // Uses the same key as the checkbox text, so the name changes whenever that message text
        // does.
        return StardustMessages.getInstance().getMessage("views.procedures");
    }
}
