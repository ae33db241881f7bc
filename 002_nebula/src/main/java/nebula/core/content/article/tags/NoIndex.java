/*
 * Model element for the no-index tag; it declares no attributes, validation or flags of its own,
 * and only dispatches to the visitor's no-index callback after the base construction.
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
 * {@code <no-index>}
 */
public class NoIndex extends ModelTagElement {
  @NonNls
  public static final String NO_INDEX = "no-index";

  public NoIndex(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitNoIndex(this);
  }
}
