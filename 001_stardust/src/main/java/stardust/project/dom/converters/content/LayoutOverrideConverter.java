/*
 * Resolves a layout name written in XML to a layout of the keymap for the project's current
 * product, and offers those layouts as completion variants. getVariants and fromString each load
 * the same keymap model through withNebula, keyed by the current product's id string and the
 * wrapper's current module. When no product is selected or its id has no value, completion is
 * empty and every value fails to resolve. toString writes back the layout's name.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustBundle;
import stardust.util.StardustMessages;

public class LayoutOverrideConverter extends ResolvingConverter<ILayout> {

  @Override
  public @NotNull Collection<? extends ILayout> getVariants(final ConvertContext convertContext) {


   // The same keymap lookup appears in fromString. If the keymap is chosen differently here but
   // not there, completion offers names that then fail to resolve, or the reverse.
   IKeymapModel keymapModel = HelpSolutionProviderKt.withNebula(convertContext.getProject(), (wrapper) -> {
      HelpSolution instance = HelpSolution.getInstance(convertContext.getProject());
      ProductProfile product = instance.getCurrentProduct();
      if (product == null) return null;

      if (product.getId().getStringValue() != null) {
        return wrapper.getSolution().getCacheStorage().getKeymap().getOrLoadItem(product.getId().getStringValue(),
            wrapper.getCurrentModule());
      }
      return null;
    });

    // A null keymap gives an empty collection rather than null, as the @NotNull return requires.
    return keymapModel == null ? Collections.emptyList() : keymapModel.getLayouts().values();
  }

  @Override
  public @Nullable LookupElement createLookupElement(final ILayout layout) {
    // The type text shows how many action definitions the layout holds, taken from
    // layout.getActions().size() and passed to the message key.
    return LookupElementBuilder.create(layout.getName())
        .withIcon(StardustIcons.Keymap)
        .withTypeText(
            StardustMessages.getInstance().getMessage("converters.layout.override.action.definitions",
                layout.getActions().size()), true);
  }

  @Override
  public @Nullable ILayout fromString(@Nullable final String s, final ConvertContext convertContext) {
    IKeymapModel keymapModel = HelpSolutionProviderKt.withNebula(convertContext.getProject(), (wrapper) -> {
      HelpSolution instance = HelpSolution.getInstance(convertContext.getProject());
      ProductProfile product = instance.getCurrentProduct();
      if (product == null) return null;

      if (product.getId().getStringValue() != null) {
        return wrapper.getSolution().getCacheStorage().getKeymap().getOrLoadItem(product.getId().getStringValue(),
            wrapper.getCurrentModule());
      }
      return null;
    });

    // The attribute text is used directly as the map key, and a null s is passed to get as is.
    // toString writes getName(), so a layout only survives a round trip when its map key equals
    // its name.
    return keymapModel == null ? null : keymapModel.getLayouts().get(s);
  }

  @Override
  public String getErrorMessage(@Nullable final String s, final ConvertContext context) {
    HelpModule module = HelpSolution.getInstance(context.getProject()).getModuleForFile(context.getFile());
    // The message names the module that holds the edited file, found through HelpSolution, along
    // with the text that did not resolve.
    return StardustBundle.message("converters.keymap.does.not.exist.in.module", s, module.getName());
  }

  @Override
  public @Nullable String toString(@Nullable final ILayout layout, final ConvertContext convertContext) {
    return layout == null ? null : layout.getName();
  }
}
