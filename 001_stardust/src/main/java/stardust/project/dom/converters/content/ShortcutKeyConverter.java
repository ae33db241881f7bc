/*
 * Resolves a shortcut's text to an action of a keymap. The keymap is chosen from the element's
 * getFromKeymapOf() value when set, and otherwise from the current product's id. No completion
 * variants are offered and toString always returns null, so the converter only reads values and
 * never writes a resolved action back as text. Error messages name the current product's display
 * name, or a question mark when none is selected.
 */
package stardust.project.dom.converters.content;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.Shortcut;
import stardust.util.StardustMessages;

public class ShortcutKeyConverter extends ResolvingConverter<IAction> {
  @Override
  public @NotNull Collection<? extends IAction> getVariants(final ConvertContext context) {
    return Collections.emptyList();
  }

  private @Nullable IKeymapModel getKeymap (ConvertContext context) {
    HelpSolution helpSolution = HelpSolution.getInstance(context.getProject());
    ProductProfile currentProduct = helpSolution.getCurrentProduct();
    // This converter only works on tags whose DOM element is a Shortcut, because the element is
    // cast directly.
    Shortcut thisElement = (Shortcut) DomManager.getDomManager(helpSolution.getBaseComponent()).getDomElement(context.getTag());
    String override = thisElement.getFromKeymapOf().getStringValue();

    // With neither an override nor a product there is nothing to load, so null is returned before
    // withNebula runs. If only the override is set, the product is never touched.
    if (currentProduct == null && override == null) return null;

    return HelpSolutionProviderKt.withNebula(context.getProject(), (wrapper) -> {
      // The override wins even when a product is selected: with both present, the override's
      // keymap is loaded.
      if (override != null) {
        return wrapper.getSolution().getCacheStorage().getKeymap()
            .getOrLoadItem(override, wrapper.getCurrentModule());
      }
      else if (currentProduct.getId().getStringValue() != null) {
        return wrapper.getSolution().getCacheStorage().getKeymap()
            .getOrLoadItem(currentProduct.getId().getStringValue(), wrapper.getCurrentModule());
      }
      return null;
    });
  }

  @Override
  public @Nullable IAction fromString(@Nullable @NonNls final String s, final ConvertContext context) {
    if (s == null) return null;
    IKeymapModel keymapModel = getKeymap(context);
    // Actions are looked up by id in the chosen keymap, and with no keymap the text never
    // resolves.
    return keymapModel == null ? null : keymapModel.findActionById(s);
  }

  @Override
  public String getErrorMessage(@Nullable final String s, final ConvertContext context) {
    HelpSolution helpSolution = HelpSolution.getInstance(context.getProject());
    ProductProfile currentProduct = helpSolution.getCurrentProduct();
    return StardustMessages.getInstance().getMessage("converters.shortcut.does.not.exist", s,
        currentProduct != null ? currentProduct.getDisplayName() : "?");
  }

  @Override
  public @Nullable String toString(@Nullable final IAction action, final ConvertContext convertContext) {
    return null;
  }

}
