/*
 * Model element for the "category" tag, a text-holding TermHolder whose getRef returns the ref
 * attribute exactly as getProperty gives it.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Category extends ModelTagElement implements TermHolder {
  @NonNls public static final String CATEGORY = "category";
  @NonNls public static final String REF = "ref";

  public Category(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String instanceProfileId, @NotNull XmlTag baseElement) {
    super(owner, parent, instanceProfileId, baseElement);
  }

  public String getRef() {
    return getProperty(REF);
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }
}
