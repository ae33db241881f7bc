/*
 * Filter that groups Tip, Warning and Note elements of the topic structure view under one toggle,
 * drawn with the note icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Note;
import stardust.project.dom.content.Tip;
import stardust.project.dom.content.Warning;
import stardust.ui.icons.StardustIcons;

public class TopicContentTipsFilter extends TopicContentFilterBase {

    protected TopicContentTipsFilter() {
        // With three classes, the name joins Tip, Warning and Note after FILTER_FOR_ in HashSet
        // order. A node matches if its element is an instance of any of them.
        super(Tip.class, Warning.class, Note.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {
            @Override
            public @NotNull String getText() {
                return "Show tips, notes, and warnings";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.NoteTag;
            }
        };
    }
}
