/*
 * Represents a list item element in the article model. Its validator reports MRK009 when the
 * item's content parent is not a ListTag. It is marked as a text container, and it dispatches to
 * visitLi when visited.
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

public class Li extends ModelTagElement {
  @NonNls
  public static final String LI = "li";
  /**
   * The rule passes only when getContentParent is a ListTag. The message comes from the bundle key
   * for list-item placement.
   */
  public static final TagValidator<Li> LI_TAG_VALIDATOR = new TagValidator<>(null, null,
    List.of(ContextRuleset.create(ProblemId.Markup.MRK009, new ContextRule<>(NebulaBundle.messagePointer("tags.li.validation.is.used.inside.a.list"), li -> li.getContentParent() instanceof ListTag))));

  public Li(final @NotNull ModelRootOwner owner,
            final @Nullable ModelTagElement parent,
            final @Nullable String product,
            final @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected @Nullable TagValidator<Li> getValidator() {
    return LI_TAG_VALIDATOR;
  }

  /**
   * Always true, so list items are treated as holding text directly.
   */
  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitLi(this);
  }
}
