/*
 * Models an inline code element whose content is taken verbatim and treated as text. Validation
 * allows only plain text and the tags named in ALLOWED_TAGS as children, and reports any other
 * child under MRK009. Visitors are dispatched to visitCode.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextRepresentation;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Code extends ModelTagElement implements TermHolder, Collapsible {
  @NonNls
  public static final String CODE = "code";

  /**
   * Child tag names allowed inside inline code besides plain text, checked by
   * INLINE_CODE_VALIDATOR, so a link is accepted and something like a bold tag is rejected.
   */
  public static final Set<String> ALLOWED_TAGS = Set.of(
    "a"
  );
  /**
   * Only the first argument, the per-child ruleset, is set, so each child is checked on its own.
   * The two null arguments mean no further rulesets apply to this tag.
   */
  private static final TagValidator<Code> INLINE_CODE_VALIDATOR = new TagValidator<>(
    IndividualRuleset.create(
      ProblemId.Markup.MRK009,
      new IndividualRule(
        NebulaBundle.messagePointer("tags.code.validation.element.is.text.or.link"),
        it -> it instanceof ModelTextRepresentation || (it instanceof ModelTagElement t && ALLOWED_TAGS.contains(t.getElementName()))
      )
    ),
    null,
    null
  );

  public Code(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  @Override
  public boolean isVerbatim() {
    return true;
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  /**
   * Only delegates; Code adds no fields of its own, so the superclass does all initialization and
   * validation.
   */
  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
  }

  @Override
  @Nullable
  protected TagValidator<Code> getValidator() {
    return INLINE_CODE_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCode(this);
  }
}
