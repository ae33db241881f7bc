/*
 * Represents the categories root tag; it adds nothing to the base element beyond dispatching
 * itself to the visitor's categories method.
 */
package nebula.core.content.categories;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Categories extends ModelTagElement {
  public Categories(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCategories(this);
  }
}
