/*
 * Filter that matches TipOfTheDay elements in the topic structure view, under its own toggle with
 * the tip-of-the-day icon.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.TipOfTheDay;
import stardust.ui.icons.StardustIcons;

public class TopicContentTipOfTheDayFilter extends TopicContentFilterBase {

    protected TopicContentTipOfTheDayFilter() {
        // There is one class, so the name is FILTER_FOR_TipOfTheDay. Tip elements are matched by
        // the tips filter, not here.
        super(TipOfTheDay.class);
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show Tips of the day";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                return StardustIcons.TipOfTheDayTag;
            }
        };
    }
}
