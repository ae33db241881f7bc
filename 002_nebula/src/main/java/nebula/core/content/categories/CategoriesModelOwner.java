/*
 * Builds the categories model root for a help module, keyed by the "c.list" name. It maps the
 * "categories" tag name to the Categories element so that tag is built as a Categories element.
 */
package nebula.core.content.categories;

import com.intellij.psi.xml.XmlTag;

import java.util.Map;

import nebula.core.project.HelpModule;
import nebula.core.model.ModelRootOwner;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A root that represents the entire model for categories.
 */
public class CategoriesModelOwner extends ModelRootOwner<Categories> {
  @NonNls public static final String CATEGORIES = "categories";
  @NonNls public static final String C_LIST = "c.list";
  /**
   * Immutable mapping from tag name to constructor reference; getAdditionalElementProviders
   * returns this same shared map on every call.
   */
  private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
      Map.entry(CATEGORIES, (ElementProvider<XmlTag, Categories>) Categories::new)
  );

  public CategoriesModelOwner(@NotNull HelpModule helpModule) {
    super(helpModule, C_LIST);
  }

  @Override
  public @NotNull Map<String, ElementProvider> getAdditionalElementProviders() {
    return CLASS_MAP;
  }
}
