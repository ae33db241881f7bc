/*
 * Adapts the category list DOM root into a model root owner. It lists category items, adds new
 * ones at the front, and exposes one cached ModelTagElement root built from its own XML tag. Every
 * element reports this container as its owner, no locator key is used, and the global variable map
 * is always empty.
 */
package stardust.project.dom.config.containers;

import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Category;
import stardust.project.model.ModelRootOwner;
import stardust.project.model.ModelTagElement;

public abstract class Categories extends DomItemContainer<Category> implements ModelRootOwner {

  public abstract List<Category> getCategories();

  public abstract Category addCategory();

  public abstract Category addCategory(int index);

  @NotNull
  @Override
  public String getOwnerId() {
    return "categories";
  }

  @NotNull
  @Override
  public Category newItem() {
    // Index 0 puts the new category before the existing ones.
    return modify(() -> addCategory(0));
  }

  @Override
  @NotNull
  @Stubbed
  @SubTagList("category")
  public abstract List<Category> getItems();

  @Override
  @Nullable
  public HelpModule getHelpModule() {
    return getContainingModule();
  }

  @Override
  @NotNull
  public String getName() {
    return "categories";
  }


  @Nullable
  @Override
  public ModelTagElement getRoot(@Nullable final String locatorKey) {
    // The locator key is ignored, so every key yields the same cached root.
    return getRoot();
  }

  @Nullable
  @Override
  public ModelTagElement getRoot() {
    // Cached on the XML element and rebuilt only when the root's reported cache dependencies
    // change, so repeated calls share one ModelTagElement.
    return CachedValuesManager.getCachedValue(getXmlElement(), new CachedValueProvider<>() {
      @Nullable
      @Override
      public Result<ModelTagElement> compute() {
        ModelTagElement root = new ModelTagElement(Categories.this, null,
            getId().getStringValue(), getXmlTag(), false);

        return Result.create(root, root.getCacheDependencies());
      }
    });
  }

  @Nullable
  @Override
  public ModelRootOwner getOwnerOf(@NotNull final ModelTagElement element) {
    return this;
  }

  @Nullable
  @Override
  public String getLocatorKey(@NotNull final ModelTagElement element) {
    return null;
  }

  @Override
  @NotNull
  public Map<String, nebula.core.model.ModelRootOwner.InterpolationVariable> getGlobalVariables() {
    // Returns a new empty map on each call, so changes made by callers are not kept.
    return new HashMap<>();
  }

}
