/*
 * Resolves a category id written in XML to the Category item held in the help module's category
 * list, and lists that list's items for completion; an unknown id yields null, and the class
 * supplies its own message key for that case.
 */
package stardust.project.dom.converters.content;

import com.intellij.util.xml.ConvertContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Category;
import stardust.util.Utils;

public class CategoryRefConverter extends ResolvingProjectItemConverter<Category> {

  @Override
  protected String getErrorMessageKey() {
    return "converters.category.does.not.exist";
  }

  @Override
  @NotNull
  public Collection<? extends Category> getVariants(ConvertContext context) {
    // Variants come from the project's current module rather than from the element being edited;
    // with no current module the list is empty.
    HelpModule module = Utils.currentModule(context.getProject());
    // The raw List lets the container's items be returned as the Category collection without a
    // typed cast.
    List categories =
        module == null
            ? Collections.emptyList()
            : Utils.domListOrEmpty(module.categoryList(),
                container -> container.getItems());
    return categories;
  }

  @Override
  @Nullable
  public Category fromString(@Nullable @NonNls String s, ConvertContext context) {
    // A null id resolves to null before any module lookup.
    if (s == null) {
      return null;
    }

    HelpModule module = contextModule(context);
    // getItemById on the module's category list finds the item; a missing module or unknown id
    // gives null.
    return module == null ? null : Utils.itemOrNull(module.categoryList(),
        dom -> (Category) ((DomItemContainer) dom).getItemById(s));
  }

}
