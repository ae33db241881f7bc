/*
 * Models a start-page group tag holding A and Card links plus a required title. Lazy suppliers
 * built in initializeCustomFieldsAndValidate filter the children into allLinks, and the A-only and
 * Card-only views are derived from that list, so asking for either also runs its MRK018 empty
 * check. The title supplier reports MRK017 for a blank title but still returns it. A factory
 * builds a bare group under an existing tag.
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
import nebula.core.content.article.tags.AnchorTag;
import nebula.core.content.article.tags.Card;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Group extends ModelTagElement {

  private NonNullNebulaLazy<@NotNull List<AnchorTag>> allLinks;
  private NonNullNebulaLazy<@NotNull List<A>> aTags;
  private NonNullNebulaLazy<@NotNull List<Card>> cardTags;
  private NullableNebulaLazy<@Nullable String> title;

  public Group(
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

    allLinks = new NonNullNebulaLazy<>(() -> {
      // Keeps child order: children [A, p, Card, A] give [A, Card, A], from which the later views
      // give [A, A] and [Card].
      List<AnchorTag> links = getChildren().stream()
                                   .filter(it -> it instanceof A || it instanceof Card)
                                   .map(AnchorTag.class::cast)
                                   .toList();
      if (links.isEmpty()) {
          addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK018, this));
      }

      return links;
    });

    aTags = new NonNullNebulaLazy<>(() -> allLinks.getValue().stream()
                        .filter(it -> it instanceof A)
                        .map(A.class::cast)
                        .toList());

    cardTags = new NonNullNebulaLazy<>(() -> allLinks.getValue().stream()
                         .filter(it -> it instanceof Card)
                         .map(Card.class::cast)
                         .toList());

    title = new NullableNebulaLazy<>(() -> {
      // super.getTitle() reads the base element's title; calling getTitle() here would re-enter
      // this same supplier.
      String title = super.getTitle();
      if (StringUtil.isEmptyOrSpaces(title)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK017, this));
      }

      // The value is returned even when blank, so callers may get null or whitespace after the
      // error is recorded.
      return title;
    });
  }

  public @NotNull List<AnchorTag> getAllLinks() {
    return allLinks.getValue();
  }

  public @NotNull List<A> getATags() {
    return aTags.getValue();
  }

  public @NotNull List<Card> getCards() {
    return cardTags.getValue();
  }

  @Override
  public @Nullable String getTitle() {
    return title.getValue();
  }

  /**
   * Returns null when the parent has no XML base element; otherwise it makes a child tag named
   * groupName in the parent's namespace with empty content and wraps it as a plain Group sharing
   * the parent's owner and product key.
   */
  public static Group createMinimalAcceptedGroup(ModelTagElement parentTag, String groupName) {
    XmlTag ownersBaseElement = parentTag.getBaseElement();
    if (ownersBaseElement == null) {
      return null;
    }

    XmlTag childTag = ownersBaseElement.createChildTag(groupName, ownersBaseElement.getNamespace(), "", false);
    return new Group(parentTag.getOwner(), parentTag, parentTag.getProductKey(), childTag);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitGroup(this);
  }
}
