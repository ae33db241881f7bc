/*
 * Models a start-page group whose tag is either "cards" or "links", adding a display width and,
 * for link groups, a list of nested link collections. The collections are gathered by a lazy
 * supplier built after the parent's initialization, which reports MRK018 when a links group has
 * none; link groups also skip title handling.
 */
package nebula.core.content.article.tags.startingPage;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomGroup extends Group {

  @NonNls public static final String NARROW = "narrow";
  @NonNls private static final String TWO_PER_ROW = "wide";
  @NonNls private static final String THREE_PER_ROW = "normal";

  private NonNullNebulaLazy<@NotNull List<LinkCollection>> linkCollections;

  public CustomGroup(
    @NotNull ModelRootOwner owner,
    @Nullable ModelTagElement parent,
    @Nullable String product,
    @NotNull XmlTag baseElement
  ) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    // Only a "links" group with no LinkCollection children is flagged; an empty "cards" group
    // passes this check.
    linkCollections = new NonNullNebulaLazy<>(() -> {
      List<LinkCollection> elementChildren = getChildren(LinkCollection.class);
      if ("links".equals(getGroupType()) && elementChildren.isEmpty()) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK018, this));
      }

      return elementChildren;
    });
  }

  public @NotNull String getGroupType() {
    String tagName = getElementName();
    // The assert only runs with assertions enabled; otherwise any tag name is returned unchanged.
    assert "cards".equals(tagName) || "links".equals(tagName) : "unexpected custom group tag: " + tagName;
    return tagName;
  }

  public @NotNull String getDisplayType() {
    // parseBoolean ignores case, so narrow="TRUE" yields "normal" (three per row), while a missing
    // attribute falls back to "false" and yields "wide".
    return Boolean.parseBoolean(getProperty(NARROW, "false")) ? THREE_PER_ROW : TWO_PER_ROW;
  }

  public @NotNull List<LinkCollection> getLinkCollections() {
    return linkCollections.getValue();
  }

  @Override
  public @Nullable String getTitle() {
    // Returning null for link groups skips Group's title supplier, so no MRK017 error is raised
    // for them.
    return "links".equals(getGroupType()) ? null : super.getTitle();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCustomGroup(this);
  }
}
