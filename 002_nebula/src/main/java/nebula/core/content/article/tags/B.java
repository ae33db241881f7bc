/*
 * Model element for the "b" tag: it is inline, holds text, is a TermHolder, and dispatches
 * visitors to visitB.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class B extends ModelTagElement implements TermHolder {
  @NonNls
  public static final String B_TAG = "b";

  public B(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String instanceProfileId, @NotNull XmlTag baseElement) {
    super(owner, parent, instanceProfileId, baseElement);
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
    visitor.visitB(this);
  }
}
