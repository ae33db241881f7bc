/*
 * Specializes CacheSettings for the icon-cache tag. It inherits the type, location and enabled
 * accessors and changes only which visitor method accept calls.
 */
package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IconCache extends CacheSettings {
  @NonNls public static final String ICON_CACHE = "icon-cache";
  public IconCache(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    // Overrides the base dispatch so visitors receive visitIconCache instead of
    // visitCacheSettings.
    visitor.visitIconCache(this);
  }
}
