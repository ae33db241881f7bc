package nebula.core.config.buildprofiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import nebula.core.content.article.tags.ContributeUrl;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpModuleKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the model of the module's buildprofiles.xml, found in the build configuration folder
 * ("cfg" unless the descriptor names another one).
 * <p>
 * Build properties are the child tags of a "variables" block. A product reads the "variables" of
 * every build-profile whose "instance" attribute is the product id first, then the top-level
 * "variables" block, so a product-specific value wins over a global one:
 * <pre>
 * &lt;buildprofiles&gt;
 *   &lt;variables&gt;&lt;web-root&gt;https://example.com/docs&lt;/web-root&gt;&lt;/variables&gt;
 *   &lt;build-profile instance="hi"&gt;&lt;variables&gt;...&lt;/variables&gt;&lt;/build-profile&gt;
 *   &lt;footer&gt;...&lt;/footer&gt;
 * &lt;/buildprofiles&gt;
 * </pre>
 */
public class BuildProfiles extends ModelRootOwner<ModelTagElement> {
  @NonNls public static final String BUILD_PROFILES_XML = "buildprofiles.xml";
  @NonNls private static final String VARIABLES_TAG = "variables";
  @NonNls private static final String BUILD_PROFILE_TAG = "build-profile";
  @NonNls private static final String INSTANCE_ATTR = "instance";
  @NonNls private static final String CONTRIBUTE_URL = "contribute-url";
  @NonNls private static final String BROWSER_EDITS_URL = "browser-edits-url";

  private final BuildVariablesStore variablesStore = new BuildVariablesStore(this);

  public BuildProfiles(@NotNull HelpModule helpModule) {
    // The file is looked up through the module's build configuration search; without one the
    // owner works on an empty placeholder and every lookup finds nothing.
    super(helpModule, () -> BUILD_PROFILES_XML, () -> HelpModuleKt.searchBuildConfigurationFile(helpModule, BUILD_PROFILES_XML));
  }

  @Override
  @NotNull
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Map<String, ElementProvider> getAdditionalElementProviders() {
    return (Map) BuildProfilesKt.CLASS_MAP();
  }

  /**
   * All declarations of the property for the product: those of matching build-profiles first, in
   * document order, then the global ones.
   */
  @NotNull
  public List<ModelTagElement> getProperties(@NotNull String productId, @NotNull String propertyName) {
    final ModelTagElement root = getRoot(productId);
    if (root == null) return Collections.emptyList();

    final List<ModelTagElement> result = new ArrayList<>();
    for (ModelTagElement profile : root.getChildElementsByName(BUILD_PROFILE_TAG)) {
      if (productId.equals(profile.getProperty(INSTANCE_ATTR))) {
        for (ModelTagElement variables : profile.getChildElementsByName(VARIABLES_TAG)) {
          result.addAll(variables.getChildElementsByName(propertyName));
        }
      }
    }
    for (ModelTagElement variables : root.getChildElementsByName(VARIABLES_TAG)) {
      result.addAll(variables.getChildElementsByName(propertyName));
    }
    return result;
  }

  /**
   * The declaration of the property that applies to the product, or null when it is not set.
   */
  @Nullable
  public ModelTagElement getProperty(@NotNull String productId, @NotNull String propertyName) {
    final List<ModelTagElement> properties = getProperties(productId, propertyName);
    return properties.isEmpty() ? null : properties.get(0);
  }

  /**
   * The interpolated, trimmed value of the property; empty when it is not set.
   */
  @NotNull
  public String getString(@NotNull String productId, @NotNull String propertyName) {
    return getString(productId, propertyName, "");
  }

  /**
   * The interpolated, trimmed value of the property, or the default when it is not set or blank.
   */
  @NotNull
  public String getString(@NotNull String productId, @NotNull String propertyName, @NotNull String defaultValue) {
    final String value = getPropertyValue(productId, propertyName, Function.identity());
    return value == null ? defaultValue : value;
  }

  /**
   * Maps the interpolated, trimmed value of the property; null when the property is not set or
   * blank. The mapper may also return null for a value it cannot read.
   */
  @Nullable
  public <T> T getPropertyValue(@NotNull String productId, @NotNull String propertyName, @NotNull Function<String, T> mapper) {
    final ModelTagElement property = getProperty(productId, propertyName);
    if (property == null) return null;
    final String value = ModelTextContentKt.interpolateRecursivelyNoCaps(property).trim();
    return value.isEmpty() ? null : mapper.apply(value);
  }

  /**
   * "true" and "false" are read case-insensitively; any other value, or none, gives the default.
   */
  public boolean getBoolean(@NotNull String productId, @NotNull String propertyName, boolean defaultValue) {
    final Boolean value = getPropertyValue(productId, propertyName, BuildProfiles::toBoolean);
    return value == null ? defaultValue : value;
  }

  /**
   * Like {@link #getBoolean}, but reads the first declaration of the property that passes the
   * condition, e.g. the noindex-content whose "status" attribute names a product state.
   */
  public boolean getBooleanWhere(@NotNull String productId,
                                 @NotNull String propertyName,
                                 boolean defaultValue,
                                 @NotNull Predicate<ModelTagElement> condition) {
    for (ModelTagElement property : getProperties(productId, propertyName)) {
      if (condition.test(property)) {
        final Boolean value = toBoolean(ModelTextContentKt.interpolateRecursivelyNoCaps(property).trim());
        return value == null ? defaultValue : value;
      }
    }
    return defaultValue;
  }

  /**
   * A value that is not a whole number gives the default.
   */
  public int getInteger(@NotNull String productId, @NotNull String propertyName, int defaultValue) {
    final Integer value = getPropertyValue(productId, propertyName, BuildProfiles::toInteger);
    return value == null ? defaultValue : value;
  }

  /**
   * The base URL for "contribute to this page" links: the contribute-url property, or its alias
   * browser-edits-url; empty when neither is set.
   */
  @NotNull
  public String getContributeUrl(@NotNull String productId) {
    for (String name : List.of(CONTRIBUTE_URL, BROWSER_EDITS_URL)) {
      final ModelTagElement property = getProperty(productId, name);
      if (property instanceof ContributeUrl contributeUrl) {
        return contributeUrl.getUrl();
      }
    }
    return "";
  }

  @Nullable
  public Footer getFooter(@NotNull String productId) {
    return BuildProfilesKt.findFooterForProduct(this, productId);
  }

  /**
   * The product's head and body includes, offline flag and web root.
   */
  @NotNull
  public ProductVariables getVariables(@NotNull String productId) {
    return variablesStore.getForProduct(productId);
  }

  @Nullable
  private static Boolean toBoolean(@NotNull String value) {
    if ("true".equalsIgnoreCase(value)) return Boolean.TRUE;
    if ("false".equalsIgnoreCase(value)) return Boolean.FALSE;
    return null;
  }

  @Nullable
  private static Integer toInteger(@NotNull String value) {
    try {
      return Integer.valueOf(value);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Visitor of the build profiles' own tags. Every hook defaults to generic tag visiting, so a
   * subclass overrides only the ones it needs.
   */
  public static abstract class BuildProfilesVisitor extends ModelVisitor {
    public void visitFooter(Footer element) {
      visitTagElement(element);
    }

    public void visitFooterLink(FooterLink element) {
      visitTagElement(element);
    }

    public void visitSocial(Social element) {
      visitTagElement(element);
    }

    public void visitSitemap(Sitemap element) {
      visitTagElement(element);
    }

    public void visitShortcuts(Shortcuts element) {
      visitTagElement(element);
    }

    public void visitKeymapLayout(KeymapLayoutTag element) {
      visitTagElement(element);
    }

    public void visitIcons(Icons element) {
      visitTagElement(element);
    }

    public void visitPropertyBundles(PropertyBundles element) {
      visitTagElement(element);
    }

    public void visitLlmsTxt(LlmsTxt element) {
      visitTagElement(element);
    }
  }
}
