/*
 * Models a step tag of an article as a text container and restricts where it may appear: the
 * shared validator raises MRK009, with a bundled message, whenever the step's content parent is
 * not a Procedure.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a `step` element inside a {@link Procedure `procedure`}.
 */
public class Step extends ModelTagElement {
  /**
   * Static and immutable, so every Step shares one validator holding a single ruleset with a
   * single rule; a step under any other parent, or with no content parent at all, fails the
   * instanceof check.
   */
  public static final TagValidator<Step> STEP_TAG_VALIDATOR =
    new TagValidator<>(null, null, List.of(
      ContextRuleset.create(ProblemId.Markup.MRK009, new ContextRule<>(
          NebulaBundle.messagePointer("tags.step.validation.step.is.used.inside.a.procedure"),
          step -> step.getContentParent() instanceof Procedure))
    ));

  @NonNls public static final String STEP = "step";

  public Step(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String productId, @NotNull XmlTag baseElement) {
    super(owner, parent, productId, baseElement);
  }

  @Override
  protected @Nullable TagValidator<Step> getValidator() {
    return STEP_TAG_VALIDATOR;
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitStep(this);
  }
}
