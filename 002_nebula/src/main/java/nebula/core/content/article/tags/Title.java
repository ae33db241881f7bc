/*
 * Models a title tag. The static validator limits which child tags a title may hold, allowing a
 * wider set when the title sits inside a Def. getCapitalizedValue flattens the title to a single
 * line of text. validTitleRule lets other tags require a non-empty title, using the HasTextContent
 * visitor to search the title element for meaningful content.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelEntityRefElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelTextElement;
import nebula.core.model.ModelTextRepresentation;
import nebula.core.model.ModelVisitor;
import nebula.core.model.RecursiveModelVisitorWithProcessCanceledCheck;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.CapsUtils;
import nebula.util.TextUtils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents articles, procedures and concepts titles.
 */
@SuppressWarnings("UnstableApiUsage")
public class Title extends ModelTagElement {

  @NonNls
  public static final String TITLE_TAG = "title";

  private static final Set<String> ALLOWED_CHILDREN =
    Set.of("path", "ui-path", "property", "code", "shortcut", "control", "emphasis", "format", "u", "b", "s", "i", "math");

  /**
   * Same as ALLOWED_CHILDREN plus a, icon and img, which are accepted only in titles whose parent
   * is a Def.
   */
  private static final Set<String> ALLOWED_CHILDREN_IN_DEF = Set.of(
    "path", "ui-path", "property",
    "code", "shortcut", "control",
    "emphasis", "format",
    "u", "b", "s", "i", "math",
    "a", "icon", "img"
  );

  /**
   * The rule is applied to each child of a title, so the title is the child's content parent and
   * the Def check looks one level higher. Text representations and parentless elements always
   * pass. For example, an img inside a title under a Def passes, but under any other parent it
   * raises MRK056.
   */
  public static final TagValidator<Title> TITLE_TAG_VALIDATOR = new TagValidator<>(
    IndividualRuleset.create(new IndividualRule(ProblemId.Markup.MRK056, (element) -> {
      if (element instanceof ModelTextRepresentation) return true;
      var titleItself = element.getContentParent();
      if (titleItself == null) return true;
      var parent = titleItself.getContentParent();
      var tagName = element.getElementName();

      if (parent instanceof Def) {
        return ALLOWED_CHILDREN_IN_DEF.contains(tagName);
      } else {
        return ALLOWED_CHILDREN.contains(tagName);
      }
    })),
    null, null
  );

  public Title(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected @NotNull TagValidator<Title> getValidator() {
    return TITLE_TAG_VALIDATOR;
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  /**
   * Text is gathered recursively with the caps modifier and all interpolation variables. Each run
   * of line breaks becomes one space, then the text is stripped, and empty text gives null. For
   * example, "Install\n\nNow " becomes "Install Now", and "  " becomes null.
   */
  public @Nullable String getCapitalizedValue(@NotNull CapsUtils.CapsModifier capsModifier) {
    String rawText = ModelTextContentKt.extractTextContentRecursively(this, capsModifier, ModelRootOwner.InterpolationVariable.Scope.ALL);
    String noNewlines = TextUtils.ReplaceAll.in(rawText).what("\\R+").with(" ").perform().toString();
    return StringUtil.nullize(noNewlines.strip());
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTitle(this);
  }

  /**
   * Visitor that answers whether a subtree holds meaningful content. Property, icon, link and
   * entity-reference elements count on sight; text elements count only when they are not
   * whitespace-only.
   */
  private static class HasTextContent extends RecursiveModelVisitorWithProcessCanceledCheck {

    private boolean myFoundContent = false;

    static boolean hasTextContent(@NotNull ModelTagElement element) {
      final HasTextContent visitor = new HasTextContent();
      element.accept(visitor);
      return visitor.hasFoundContent();
    }

    boolean hasFoundContent() {
      return myFoundContent;
    }

    @Override
    public void visitProperty(@NotNull Property element) {
      myFoundContent = true;
    }

    @Override
    public void visitIcon(@NotNull Icon icon) {
      myFoundContent = true;
    }

    @Override
    public void visitA(@NotNull A element) {
      myFoundContent = true;
    }

    @Override
    public void visitTextElement(@NotNull ModelTextElement element) {
      // The flag is only raised, never cleared, so blank text after real content cannot reset the
      // result.
      if (!myFoundContent) {
        myFoundContent = !StringUtil.isEmptyOrSpaces(element.getRawTextContent());
      }
    }

    @Override
    public void visitEntityRefElement(@NotNull ModelEntityRefElement element) {
      myFoundContent = true;
    }

    /**
     * Stops descending as soon as content is found. checkCanceled before each child lets a
     * cancelled progress indicator abort a long traversal by throwing.
     */
    @Override
    public void visitTagElement(@NotNull ModelTagElement element) {
      if (myFoundContent) return;
      for (ModelBaseElement child : element.getChildren()) {
        ProgressIndicatorProvider.checkCanceled();
        child.accept(this);
        if (myFoundContent) return;
      }
    }
  }

  /**
   * Passes when the element's title string is non-empty. Otherwise it needs a title element with
   * content, so a title holding only whitespace fails with MRK053.
   */
  public static <E extends ModelTagElement> ContextRule<E> validTitleRule() {
    return new ContextRule<>(ProblemId.Markup.MRK053, def -> {
      if (StringUtil.isNotEmpty(def.getTitle())) return true;
      Title titleElement = def.getTitleElement();
      return titleElement != null && HasTextContent.hasTextContent(titleElement);
    });
  }

}
