/*
 * Filter that matches P elements in the topic structure view, under a toggle labeled Show
 * paragraphs with the paragraph icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.P;
import stardust.ui.icons.StardustIcons;

public class TopicContentParagraphFilter extends TopicContentFilterBase {

    protected TopicContentParagraphFilter() {
        // There is a single class, so the base class always names this filter FILTER_FOR_P, and
        // subclasses of P match too.
        super(P.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {
            @Override
            public @NotNull String getText() {
                return "Show paragraphs";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.ParagraphTag;
            }
        };
    }
}
