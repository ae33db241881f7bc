/*
 * Models a starting-page section tag and derives its title, description, spotlight links, cards
 * and groups from child elements. After the base initialization, the init method checks icon types
 * on nested links at once and sets up deferred values; each value is built by its supplier when
 * its getter reads it. Problems about a missing title, description or spotlight links are
 * therefore recorded only when that getter is first called. The cards value reads the spotlight
 * links and both groups, so all deferred fields must be set before any getter runs.
 */
package nebula.core.content.article.tags.startingPage.section;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.content.article.Article;
import nebula.core.content.article.tags.A;
import nebula.core.content.article.tags.Card;
import nebula.core.content.article.tags.startingPage.Group;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.ui.icons.StartingPageIcons;
import nebula.util.TextUtils;
import nebula.util.Utils;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SectionStartingPage extends ModelTagElement {
  @NonNls public static final String SECTION_STARTING_PAGE = "section-starting-page";
  @NonNls public static final String CUSTOM_GROUP_CARDS = "cards";
  @NonNls public static final String CUSTOM_GROUP_LINKS = "links";
  @NonNls public static final String TIP_GROUP = "spotlight";
  @NonNls public static final String MAIN_GROUP = "primary";
  @NonNls public static final String HIGHLIGHTED_GROUP = "secondary";
  @NonNls public static final String LINK_COLLECTION = "group";
  @NonNls public static final String CUSTOM_GROUPS = "misc";
  @NonNls public static final String DESCRIPTION = "description";
  /**
   * Set.of rejects duplicates and gives no fixed iteration order, so the names joined into the
   * validation message may appear in any order.
   */
  private static final Set<String> ALLOWED_ELEMENTS = Set.of(
      "title",
      DESCRIPTION,
      MAIN_GROUP,
      TIP_GROUP,
      HIGHLIGHTED_GROUP,
      CUSTOM_GROUPS
  );
  /**
   * Reports MRK009 for a child element whose name is not in ALLOWED_ELEMENTS; the two trailing
   * validator arguments are left null.
   */
  public static final TagValidator<SectionStartingPage> TAG_VALIDATOR = new TagValidator<>(
      IndividualRuleset.create(
          ProblemId.Markup.MRK009,
          new IndividualRule(
              NebulaBundle.messagePointer(
                  "tags.starting.page.validation.element.is.one.of.0",
                  String.join(", ", ALLOWED_ELEMENTS)
              ),
              element -> ALLOWED_ELEMENTS.contains(element.getElementName())
          )
      ),
      null,
      null
  );

  private NonNullNebulaLazy<@NotNull String> title;
  private NonNullNebulaLazy<@NotNull String> description;
  private NonNullNebulaLazy<@NotNull List<Card>> cards;
  private NonNullNebulaLazy<@NotNull List<ModelTagElement>> allLinks;
  private NullableNebulaLazy<@Nullable Group> mainGroup;
  private NullableNebulaLazy<@Nullable Group> highlightedGroup;

  public SectionStartingPage(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product,
                             @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    // All "a" elements that have a `type` must use one of the known icon types
    getDescendantElementsByType(A.class).forEach(a -> {
      var type = a.getType();
      // A link with no type passes; only a non-null type missing from ICON_TYPES gets MRK026, with
      // the offending type in the message.
      if (type != null && !ICON_TYPES.contains(type)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK026, a, type));
      }
    });


    title = new NonNullNebulaLazy<>(() -> {
      // Use the element's own title first
      String localTitle = super.getTitle();
      // An empty or whitespace-only own title falls back to the owning article's title for this
      // product. MRK013 is still recorded, so the fallback keeps output working but is flagged.
      // The owner is cast to Article, so this assumes the owner is one.
      if (StringUtil.isEmptyOrSpaces(localTitle)) {
        // get it from title="" in topic
        var top = ((Article) getOwner());
        localTitle = top.getTitleWithDependencies(getProductKey()).title();
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK013, this));
      }
      return localTitle;
    });

    description = new NonNullNebulaLazy<>(() -> {
      // Only the first description child is read; when there is none the result is an empty
      // string, which then triggers MRK014.
      var result = getChildElementsByName(DESCRIPTION).stream().findFirst().map(ModelTextContentKt::interpolateRecursivelyNoCaps).orElse("");

      if (StringUtil.isEmptyOrSpaces(result)) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK014, this));
      }

      // Line breaks and double spaces become single spaces and the ends are stripped, so a
      // description such as "Get\nstarted " yields "Get started".
      return TextUtils.ReplaceAll
          .in(result)
          .what(Utils.LINE_BREAKS.toString()).with(" ")
          .what(Utils.DOUBLE_SPACE.toString()).with(" ")
          .perform()
          .toString()
          .strip();
    });

    mainGroup = new NullableNebulaLazy<>(() -> {
      // When no primary child exists, a minimal group is built instead, so this supplier does not
      // return null despite the nullable type.
      var group = (Group) getChildElementsByName(MAIN_GROUP).stream().findFirst().orElse(null);
      if (null == group) {
        return Group.createMinimalAcceptedGroup(this, MAIN_GROUP);
      }
      return group;
    });

    highlightedGroup = new NullableNebulaLazy<>(() -> {
      var group = (Group) getChildElementsByName(HIGHLIGHTED_GROUP).stream().findFirst().orElse(null);
      if (null == group) {
        return Group.createMinimalAcceptedGroup(this, HIGHLIGHTED_GROUP);
      }
      return group;
    });

    allLinks = new NonNullNebulaLazy<>(() -> {
      // Children of the first spotlight element are kept only if they are A or Card; other
      // children are dropped before counting. The copy into an ArrayList matters because toList
      // gives an unmodifiable list and the trimming below clears a sub-list.
      var elems = new ArrayList<ModelTagElement>(getChildElementsByName(TIP_GROUP).stream().findFirst().map(tag -> tag.getChildren(ModelTagElement.class)).orElse(
          Collections.emptyList()
      ).stream().filter((it) -> it instanceof A || it instanceof Card).toList());

      // Has to be exactly two and they have to be links or cards
      if (elems.size() != 2) {
        // Any count other than two records MRK015. Three items are cut to the first two, while
        // zero or one item is returned as is.
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK015, this));

        if (elems.size() > 2) {
          elems.subList(2, elems.size()).clear();
        }
      }

      return elems;
    });

    cards = new NonNullNebulaLazy<>(() -> {
      // Cards are listed in a fixed order: spotlight cards first, then primary group cards, then
      // secondary group cards. Links of type A are left out.
      var links = allLinks.getValue().stream().filter((it) -> it instanceof Card).map((it) -> (Card) it).toList();
      var mainCards = Objects.requireNonNull(mainGroup.getValue()).getCards();
      var highlightedCards = Objects.requireNonNull(highlightedGroup.getValue()).getCards();

      return ContainerUtil.concat(links, mainCards, highlightedCards);
    });
  }

  @Override
  public @NotNull String getTitle() {
    return title.getValue();
  }

  public @NotNull String getDescription() {
    return description.getValue();
  }

  public @NotNull List<Card> getCards() {
    return cards.getValue();
  }

  public @NotNull List<ModelTagElement> getAllLinks() {
    return allLinks.getValue();
  }

  public @Nullable Group getMainGroup() {
    return mainGroup.getValue();
  }

  public @Nullable Group getHighlightedGroup() {
    return highlightedGroup.getValue();
  }

  public @Nullable List<Group> getCustomGroups() {
    // Returns null when there is no misc child, but an empty list when misc exists with no Group
    // children.
    return getChildElementsByName(CUSTOM_GROUPS).stream().findFirst().map(tag -> tag.getChildren(Group.class)).orElse(null);
  }

  @Override
  protected @Nullable TagValidator<SectionStartingPage> getValidator() {
    return TAG_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitSectionStartingPage(this);
  }

  /**
   * Declared last, yet only instance code reads it, so class initialization has finished before
   * any use.
   */
  @NonNls public static final Set<String> ICON_TYPES = StartingPageIcons.INSTANCE.getIconTypes();
}
