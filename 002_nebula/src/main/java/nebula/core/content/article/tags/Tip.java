/*
 * Models a tip container tag, which is treated as a text container and is dispatched to visitTip.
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
 * Represents a tip container.
 */
public class Tip extends ModelTagElement {
  @NonNls
  public static final String TIP = "tip";

  public Tip(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  /**
   * Returning true marks the tip as holding text content, as Td and Title also do.
   */
  @Override
  public boolean isTextContainer() {
    return true;
  }

  /**
   * Double dispatch, so visitors handle tips through their own visitTip method.
   */
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTip(this);
  }
}
