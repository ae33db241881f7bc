/*
 * Sitemap models the sitemap settings tag of a build profile and exposes its change-frequency and
 * priority properties as strings. Neither value is parsed or validated here.
 */
package nebula.core.config.buildprofiles;

import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Sitemap extends ModelTagElement {
  @NonNls public final static String SITEMAP = "sitemap";

  @NonNls public final static String CHANGE_FREQUENCY = "change-frequency";
  @NonNls public final static String PRIORITY = "priority";

  Sitemap(@NotNull ModelRootOwner<?> owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public static ModelRootOwner.ElementProvider<XmlTag, Sitemap> FACTORY() {
    return Sitemap::new;
  }

  /**
   * Returns the property exactly as stored, without trimming, and null when it is absent.
   */
  @Nullable
  public String getChangeFrequency() {
    return getProperty(CHANGE_FREQUENCY);
  }

  /**
   * Unlike change-frequency, priority is trimmed, so " 0.8 " comes back as "0.8"; the value is not
   * parsed as a number here.
   */
  @Nullable
  public String getPriority() {
    return Strings.trim(getProperty(PRIORITY));
  }

  @Override
  public void accept(ModelVisitor visitor) {
    if (visitor instanceof BuildProfiles.BuildProfilesVisitor visitorImpl) {
      visitorImpl.visitSitemap(this);
    } else visitor.visitTagElement(this);
  }
}
