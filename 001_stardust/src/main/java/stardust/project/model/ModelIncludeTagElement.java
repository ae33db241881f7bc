/*
 * Include tag node whose children are not its own XML children but the target it points at. The
 * owner names which model owns the target and a locator key; the target is looked up by id, then
 * by include id, in that model's root for the same product. Its own variables come from
 * include-specific parsing, and children see them through ModelBaseElement's parent lookup.
 */
package stardust.project.model;

import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nebula.core.model.ModelRootOwner.InterpolationVariable;
import nebula.util.VariableUtilsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelIncludeTagElement extends ModelTagElement {

  ModelIncludeTagElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
      @Nullable String product, @NotNull XmlTag element, boolean selfTracking) {
    super(owner, parent, product, element, selfTracking);
  }

  @Override
  protected @NotNull CachedValueProvider<List<ModelBaseElement>> getCachedChildrenProvider() {
    return () -> {
      List<ModelBaseElement> result = new ArrayList<>();
      if (isValid()) {
        ModelRootOwner from = owner.getOwnerOf(this);
        if (from != null) {
          ModelTagElement root = from.getRoot(product);
          String locatorKey = from.getLocatorKey(this);

          if (root != null) {
            ModelTagElement element = root.getDeclaredElementById(locatorKey);
            if (element == null) {
              element = root.getDeclaredElementByIncludeId(locatorKey);
            }

            if (element != null) {
              XmlTag baseElement = element.getBaseElement();
              if (baseElement != null) {
                // If the target tag already backs an ancestor, expanding it would nest the include
                // inside itself, so the result stays empty.
                boolean anyIsCyclic =
                    ContainerUtil.exists(calculateAncestors(),
                        it -> it.getBaseElement() == baseElement);
                if (anyIsCyclic) {
                  return CachedValueProvider.Result.create(result, getCacheDependencies());
                }

                // The target is wrapped anew with this include as parent, so its variables resolve
                // through this include's context.
                ModelTagElement sourceElement =
                    new ModelTagElement(owner, this, product, baseElement, selfTracking);
                // Wrapper tags listed in UNWRAP_ELEMENTS contribute their children directly; a
                // target that is itself an "include" is dropped.
                if (UNWRAP_ELEMENTS.contains(sourceElement.getName())) {
                  result.addAll(sourceElement.getChildren());
                } else if (!sourceElement.getName().equals("include")) {
                  result.add(sourceElement);
                }
              }
            }
          }
        }
      }
      return CachedValueProvider.Result.create(result, getCacheDependencies());
    };
  }

  @Override
  protected @NotNull Map<@NotNull String, @NotNull InterpolationVariable> getElementVariables() {
    // An invalid include declares no variables.
    if (!isValid()) {
      return Collections.emptyMap();
    }

    return VariableUtilsKt.getIncludeVariables(getBaseElement(),
        myProductFilter, getAliasContext());
  }
}
