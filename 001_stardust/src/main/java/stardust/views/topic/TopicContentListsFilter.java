/*
 * Filter that matches List and Deflist elements in the topic structure view, under one toggle
 * drawn with the list icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Deflist;
import stardust.project.dom.content.List;
import stardust.ui.icons.StardustIcons;

public class TopicContentListsFilter extends TopicContentFilterBase {

    public TopicContentListsFilter() {
        // List is the imported content class. The filter name joins List and Deflist after
        // FILTER_FOR_ in set order, so either name may come first.
        super(List.class, Deflist.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show lists and deflists";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.ListTag;
            }
        };
    }
}
