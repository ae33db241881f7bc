/*
 * Represents an i tag, named by I_TAG, as an inline element that contains text, and also marks it
 * as a TermHolder. Visiting it calls the visitor's visitI with this element, so any i-specific
 * handling lives in the visitor.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class I extends ModelTagElement implements TermHolder {
  
  @NonNls
  public static final String I_TAG = "i";
  
  public I(@NotNull ModelRootOwner owner,
           @Nullable ModelTagElement parent,
           @Nullable String product,
           @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }
  
  @Override
  public boolean isInlineElement() {
    return true;
  }
  
  @Override
  public boolean isTextContainer() {
    return true;
  }
  
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitI(this);
  }
}
