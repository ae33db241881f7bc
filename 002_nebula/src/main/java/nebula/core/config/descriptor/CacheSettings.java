/*
 * Abstract base for cache tags in the module descriptor. It exposes type, location and an enabled
 * flag read from tag properties, and subclasses such as IconCache override accept.
 */
package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CacheSettings extends ModelTagElement {
  public CacheSettings(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Nullable
  public String getType() {
    return getProperty("type");
  }

  @Nullable
  public String getLocation() {
    return getProperty("location");
  }

  public boolean isEnabled() {
    // The cache counts as enabled only for the exact value "true"; a null or any other value means
    // disabled.
    return "true".equals(getProperty("enabled"));
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitCacheSettings(this);
  }
}
