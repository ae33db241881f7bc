/*
 * Filter that matches Table elements in the topic structure view, under a toggle labeled Show
 * tables with the table icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Table;
import stardust.ui.icons.StardustIcons;

public class TopicContentTablesFilter extends TopicContentFilterBase {

    protected TopicContentTablesFilter() {
        // There is one class, so the base class names this filter FILTER_FOR_Table. Subclasses of
        // Table also match through isInstance.
        super(Table.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show tables";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.TableTag;
            }
        };
    }
}
