/*
 * Filter that matches Var elements in the topic structure view, under a toggle labeled Show
 * variables declaration with the Var icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Var;
import stardust.ui.icons.StardustIcons;

public class TopicContentVariableFilter extends TopicContentFilterBase {

    protected TopicContentVariableFilter() {
        // There is one class, so the base class names this filter FILTER_FOR_Var. Var is also
        // listed in the generic filter.
        super(Var.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show variables declaration";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.Var;
            }
        };
    }
}
