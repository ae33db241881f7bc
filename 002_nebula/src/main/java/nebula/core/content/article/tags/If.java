/*
 * Represents an if tag as an element that contains text. Unlike Format and I, it does not override
 * isInlineElement, so whether it counts as inline comes from ModelTagElement. Visiting it calls
 * visitIf.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class If extends ModelTagElement {
  
  @NonNls
  public static final String IF = "if";
  
  public If(@NotNull ModelRootOwner owner,
            @Nullable ModelTagElement parent,
            @Nullable String product,
            @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }
  
  @Override
  public boolean isTextContainer() {
    return true;
  }
  
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitIf(this);
  }
}
