/*
 * Catch-all filter for the topic structure view. It lists the classes handled by the other filters
 * and providers, plus Topic, If and AvailableOnlyFor, and inverts the base visibility test.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.TreeElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.AvailableOnlyFor;
import stardust.project.dom.content.Chapter;
import stardust.project.dom.content.Deflist;
import stardust.project.dom.content.If;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.List;
import stardust.project.dom.content.Note;
import stardust.project.dom.content.P;
import stardust.project.dom.content.Procedure;
import stardust.project.dom.content.Seealso;
import stardust.project.dom.content.Table;
import stardust.project.dom.content.Tip;
import stardust.project.dom.content.TipOfTheDay;
import stardust.project.dom.content.Topic;
import stardust.project.dom.content.Var;
import stardust.project.dom.content.Warning;
import stardust.ui.icons.StardustIcons;

/*
It is generic filter element for tags which is not mapped one by one with existing filters and providers
 */
public class TopicContentGenericFilter extends TopicContentFilterBase {

    protected TopicContentGenericFilter() {
        // List here is the imported content class, not java.util.List. The name built by the base
        // class joins all sixteen simple names after FILTER_FOR_, in set order.
        super(
                Chapter.class,
                Procedure.class,
                Topic.class,
                Include.class,
                If.class,
                AvailableOnlyFor.class,
                List.class,
                Deflist.class,
                P.class,
                Seealso.class,
                Table.class,
                TipOfTheDay.class,
                Tip.class,
                Note.class,
                Warning.class,
                Var.class
        );
    }

    @Override
    public @NotNull ActionPresentation getPresentation() {
        return new ActionPresentation() {

            @Override
            public @NotNull String getText() {
                return "Show other elements";
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Icon getIcon() {
                // Uses the plain tag icon because the filter stands for no single element type.
                return StardustIcons.PlainTag;
            }
        };
    }

    @Override
    public boolean isVisible(TreeElement treeNode) {
        // Negates the base result. A P node gets false from the base and true here. A node whose
        // element is none of the listed classes gets false. A tree element that is not a
        // TopicTreeViewElement gets true.
        return !super.isVisible(treeNode);
    }
}
