/*
 * Builds the structure-view model for a topic XML file, rooting the tree at the topic DOM obtained
 * through the file's Article. When no Article is found, the root is a mock Topic holding one
 * paragraph that names the file. The filters come from one static list, which is also exposed
 * through getStaticFilters. Three node providers add chapter, procedure and include nodes. A
 * single sorter orders nodes by their position among their siblings. Every getRoot call wraps the
 * same content captured at construction.
 */
package stardust.views.topic;

import com.intellij.icons.AllIcons;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlStructureViewTreeModel;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.project.dom.content.Topic;
import stardust.util.StardustBundle;
import stardust.util.StardustMessages;

public class TopicViewModel extends XmlStructureViewTreeModel {
  /**
   * Assigned once in the constructor, to either the article's content DOM or the mock Topic, and
   * never replaced afterwards.
   */
  private final Topic content;

  TopicViewModel(XmlFile file, @Nullable Editor editor) {
    super(file, editor);

    Article article = Article.getInstance(file);
    if (article != null) {
      content = article.getContentDom();
    }
    else {
      // The mock element is created when no Article is found, so the view can show an explanatory
      // paragraph in place of the topic content.
      content = DomManager.getDomManager(file.getProject()).createMockElement(Topic.class, null, false);
      content.addP().setValue("Cannot load content from " + file.getName());
    }
  }

  /**
   * Static so the filter set can be read without building a model; a new array with fresh filter
   * instances is returned on every call.
   */
  public static Filter @NotNull [] getStaticFilters() {
    return new Filter[]{
      new TopicContentListsFilter(),
      new TopicContentParagraphFilter(),
      new TopicContentSeeAlsoFilter(),
      new TopicContentTablesFilter(),
      new TopicContentTipOfTheDayFilter(),
      new TopicContentTipsFilter(),
      new TopicContentVariableFilter(),
      new TopicContentGenericFilter(),
    };
  }

  /**
   * Orders nodes as they appear in the topic rather than alphabetically.
   */
  private static final Sorter TOPIC_ORDER_SORTER = new Sorter() {

    @Override
    public @NotNull ActionPresentation getPresentation() {
      return new ActionPresentation() {
        @Override
        public @NotNull String getText() {
          return StardustBundle.message("views.topic.element.sorter");
        }

        @Override
        public String getDescription() {
          return StardustMessages.getInstance().getMessage("views.sorts.nodes.as.they.appear.in.topic");
        }

        @Override
        public Icon getIcon() {
          return AllIcons.FileTypes.Text;
        }
      };
    }

    @Override
    public boolean isVisible() {
      // Kept out of the toolbar, so this sorter is never offered as a user toggle.
      return false;
    }

    @Override
    public @NotNull String getName() {
      return StardustBundle.message("views.topic.element.sorter");
    }

    @Override
    public @NotNull Comparator<?> getComparator() {
      return (o1, o2) -> {
        // Both arguments are cast unchecked, so any node that is not a TopicTreeViewElement makes
        // the comparison throw ClassCastException.
        TopicTreeViewElement el = (TopicTreeViewElement)o1;
        TopicTreeViewElement e2 = (TopicTreeViewElement)o2;
        // The sort key is the size of what precedingSibling(null) returns; a node with 3 earlier
        // siblings gets key 3 and sorts before one with key 5.
        Integer s1 = el.getValue().precedingSibling(null).size();
        Integer s2 = e2.getValue().precedingSibling(null).size();
        return s1.compareTo(s2);
      };
    }
  };

  @Override
  public Sorter @NotNull [] getSorters() {
    return new Sorter[]{
      TOPIC_ORDER_SORTER,
    };
  }

  @Override
  public @NotNull Collection<NodeProvider<?>> getNodeProviders() {
    return Arrays.asList(
      new TopicContentChapterProvider(),
      new TopicContentProceduresProvider(),
      new TopicContentIncludesProvider()
    );
  }

  @Override
  public Filter @NotNull [] getFilters() {
    // Delegates to the static list, so the model and callers of getStaticFilters see the same
    // filters in the same order.
    return getStaticFilters();
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() {
    // A new wrapper is created on each call, but it always wraps the content field fixed in the
    // constructor.
    return new TopicTreeViewElement(content);
  }
}
