/*
 * Filter that matches Seealso elements in the topic structure view, under a toggle labeled Show
 * seealso with the seealso icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.Seealso;
import stardust.ui.icons.StardustIcons;

public class TopicContentSeeAlsoFilter extends TopicContentFilterBase {

    protected TopicContentSeeAlsoFilter() {
        // There is one class, so the base class names this filter FILTER_FOR_Seealso. Seealso is
        // also listed in the generic filter.
        super(Seealso.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {
            @Override
            public @NotNull String getText() {
                return "Show seealso";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.SeealsoTag;
            }
        };
    }
}
