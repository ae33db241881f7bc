/*
 * Models the anchor tag, an element that hands visitors to visitAnchor and whose id can fall back
 * to its name property.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Anchor extends ModelTagElement {

  public static final String ANCHOR = "anchor";

  public Anchor(@NotNull ModelRootOwner owner,
                @Nullable ModelTagElement parent,
                @Nullable String product,
                @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public @NotNull String getId() {
    // Without a real id the "name" property serves as the id
    String idFallback = getProperty("name");
    // The name property is used only when there is no real id and the name is non-null. For
    // example, an anchor with name="setup" and no real id returns "setup". With a real id or
    // without a name, the inherited id is returned.
    return !isWithRealId() && idFallback != null ? idFallback : super.getId();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitAnchor(this);
  }
}
