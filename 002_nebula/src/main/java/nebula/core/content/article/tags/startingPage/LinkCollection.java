/*
 * Models a titled collection of A links inside a start-page group. Two lazy suppliers built during
 * initialization fetch the title and the A children, recording MRK017 for a blank title and MRK018
 * for an empty link list, while still returning whatever was found.
 */
package nebula.core.content.article.tags.startingPage;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.content.article.tags.A;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinkCollection extends ModelTagElement {

  private NullableNebulaLazy<@Nullable String> title;
  private NonNullNebulaLazy<@NotNull List<A>> links;

  public LinkCollection(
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

    title = new NullableNebulaLazy<>(() -> {
      // Uses the superclass getter because this class's getTitle() returns this supplier's value
      // and would recurse.
      String title = super.getTitle();
      if (StringUtil.isEmptyOrSpaces(title)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK017, this));
      }

      return title;
    });

    links = new NonNullNebulaLazy<>(() -> {
      // Only children of type A are kept; other child tags are ignored, and with no A among them
      // the list is empty and MRK018 is recorded.
      List<A> elementChildren = getChildren(A.class);
      if (elementChildren.isEmpty()) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK018, this));
      }

      return elementChildren;
    });
  }

  @Override
  public @Nullable String getTitle() {
    return title.getValue();
  }

  public @NotNull List<A> getLinks() {
    return links.getValue();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitLinkCollection(this);
  }
}
