/*
 * Node provider that lets the topic structure view add Chapter children, toggled by a checkbox
 * labeled Chapter or by Ctrl+Alt+C.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Chapter;
import stardust.ui.icons.StardustIcons;

public class TopicContentChapterProvider extends TopicContentBaseProvider<Chapter> {

    TopicContentChapterProvider() {
        // Fixes the provider's element type so the base class collects Chapter children, which
        // TopicTreeViewElement leaves out of its own child list.
        super(Chapter.class);
    }

    @Override
    public @NotNull String getCheckBoxText() {
        return "Chapter";
    }

    @Override
    public Shortcut @NotNull [] getShortcut() {
        return new Shortcut[]{KeyboardShortcut.fromString("control alt C")};
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show chapters";
            }

            @Override
            public String getDescription() {
                // No description text is supplied for this action.
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.ChapterTag;
            }
        };
    }

    @Override
    public @NotNull String getName() {
        // A fixed identifier, kept apart from the visible labels, so changing the checkbox text
        // leaves it unchanged.
        return "Chapters_Provider";
    }
}
