/*
 * Resolves the text of a summary tag, which either carries its own text or points through its rel
 * attribute to another element of the enclosing Topic. The text lazy reads the relElement lazy,
 * and both record MRK046, MRK047 or MRK048 as they resolve, while the validator checks the same
 * three conditions as context rules.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.Ruleset;
import nebula.core.model.validator.TagValidator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for `summary` elements.
 */
public abstract class Summary extends ModelTagElement {

  @NonNls public static final String REL = "rel";
  @NonNls public static final String NONE = "none";

  protected NullableNebulaLazy<@Nullable ModelTagElement> relElement;

  protected NullableNebulaLazy<@Nullable String> text;

  private final TagValidator<Summary> SUMMARY_VALIDATOR = new TagValidator<>(
    null, null,
    List.of(
      ContextRuleset.create(Ruleset.Mode.AND,
        new ContextRule<>(ProblemId.Markup.MRK046, summary -> {
          // A disabled summary, or one without rel, has nothing to resolve, so MRK046 cannot apply
          // to it.
          if (summary.isDisabled() || StringUtil.isEmptyOrSpaces(summary.getRel())) return true;
          return ContainerUtil.find(getAncestors(), ancestor -> ancestor instanceof Topic) == null || summary.getRelElement() != null;
        }),
        new ContextRule<>(ProblemId.Markup.MRK047, summary -> {
          var relElement = summary.getRelElement();
          return ModelTextContentKt.hasBlankTextContent(summary) || relElement == null;
        }),
        new ContextRule<>(ProblemId.Markup.MRK048, summary -> {
          // Reading relElement first forces the lookup, which may itself add MRK046, before the
          // error list is checked; a summary whose rel is broken is then not also flagged for
          // missing text.
          var relElement = summary.getRelElement();
          if (ContainerUtil.exists(summary.getErrors(), error -> error.getKey() == ProblemId.Markup.MRK046)) return true;
          return !ModelTextContentKt.hasBlankTextContent(summary) || relElement != null;
        })
      )
    ));

  public Summary(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String productId, @NotNull XmlTag baseElement) {
    super(owner, parent, productId, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    relElement = new NullableNebulaLazy<>(() -> {
      var rel = getRel();
      // A disabled or rel-less summary yields null without recording any error.
      if (isDisabled() || StringUtil.isEmptyOrSpaces(rel)) return null;
      var topic = (Topic) ContainerUtil.find(getAncestors(), ancestor -> ancestor instanceof Topic);
      if (topic == null) return null;
      // Only descendants of the first Topic found among the ancestors are searched, keyed by the
      // rel value; outside any Topic the reference is dropped without an error.
      var targetElement = topic.getDescendantElements().get(rel);
      if (targetElement == null) addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK046, this));
      return targetElement;
    });
    text = new NullableNebulaLazy<>(() -> {
      if (isDisabled()) return null;
      var relElement = getRelElement();
      var ownText = ModelTextContentKt.interpolateRecursivelyNoCaps(this);
      var hasOwnText = !StringUtil.isEmptyOrSpaces(ownText);
      var hasRelElement = relElement != null;
      // Own text wins over rel: with both present, MRK047 is recorded but ownText is still
      // returned. Example: body text Hello plus a resolvable rel gives Hello and MRK047; an empty
      // body with a rel gives the target's text; neither gives MRK048 and null.
      if (hasRelElement && hasOwnText) addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK047, this));
      if (hasOwnText) return ownText;
      if (hasRelElement) return ModelTextContentKt.extractTextContentRecursively(relElement);
      addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK048, this));
      return null;
    });
  }

  public @Nullable String getRel() {
    return getProperty(REL);
  }

  /**
   * Boolean.parseBoolean accepts only true, ignoring case, so a missing none attribute or any
   * other value leaves the summary enabled.
   */
  public boolean isDisabled() {
    return Boolean.parseBoolean(getProperty(NONE));
  }

  public @Nullable ModelTagElement getRelElement() {
    return relElement.getValue();
  }

  public @Nullable String getText() {
    return text.getValue();
  }

  @Override
  protected @Nullable TagValidator<Summary> getValidator() {
    return SUMMARY_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitSummary(this);
  }
}
