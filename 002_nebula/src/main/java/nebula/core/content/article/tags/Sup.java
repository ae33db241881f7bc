/*
 * Models the sup tag as an inline text container; like Sub it keeps the base validator and differs
 * only in its tag name and visitor callback.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a `sup` inline text container element.
 */
public class Sup extends ModelTagElement {
  @NonNls public static final String SUP = "sup";

  public Sup(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String productId, @NotNull XmlTag baseElement) {
    super(owner, parent, productId, baseElement);
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  /**
   * Dispatches to the visitSup overload, so visitors can handle this tag separately from Sub.
   */
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitSup(this);
  }
}
