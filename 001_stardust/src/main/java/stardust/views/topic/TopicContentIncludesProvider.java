/*
 * Node provider that lets the topic structure view add Include children, toggled by a checkbox or
 * by Ctrl+I. All of its labels are read from StardustMessages.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Include;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class TopicContentIncludesProvider extends TopicContentBaseProvider<Include> {

    TopicContentIncludesProvider() {
        // Fixes the element type so the base class collects Include children, which
        // TopicTreeViewElement leaves out of its own child list.
        super(Include.class);
    }

    @Override
    public @NotNull String getCheckBoxText() {
        // The message is looked up on every call, not stored.
        return StardustMessages.getInstance().getMessage("views.includes");
    }

    @Override
    public Shortcut @NotNull [] getShortcut() {
        return new Shortcut[]{KeyboardShortcut.fromString("control I")};
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return StardustMessages.getInstance().getMessage("views.show.inlcudes");
            }

            @Override
            public String getDescription() {
                // Unlike the Chapter provider, this one supplies a description from the messages.
                return StardustMessages.getInstance().getMessage("views.show.include.elements.in.topic.structure");
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.IncludeTag;
            }
        };
    }

    @Override
    public @NotNull String getName() {
        // Uses the same message key as the checkbox text, so the provider's name follows whatever
        // that message currently says.
        return StardustMessages.getInstance().getMessage("views.includes");
    }
}
