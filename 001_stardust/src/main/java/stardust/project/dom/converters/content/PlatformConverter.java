/*
 * Resolves a platform id in XML to a Platform item of the current module and completes from that
 * module's platform list. The module comes from Utils.currentModule on the project, not from the
 * edited file. With no module or no platforms container, variants are empty and nothing resolves.
 * The lookup text and toString both use the platform's id string, which is what fromString looks
 * up.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.Platforms;
import stardust.project.dom.config.items.Platform;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class PlatformConverter extends ResolvingConverter<Platform> {
  @Override
  public @NotNull Collection<? extends Platform> getVariants(final ConvertContext convertContext) {
    HelpModule module = Utils.currentModule(convertContext.getProject());

    if (module == null) {
      return Collections.emptyList();
    }

    Platforms platforms = module.getPlatforms();
    return platforms == null ? Collections.emptyList() : platforms.getItems();
  }

  @Override
  public @Nullable LookupElement createLookupElement(final Platform platform) {
    String id = platform.getId().getStringValue();

    // Platforms with no id value get no lookup item, because there is no text to insert or
    // resolve.
    if (id == null) {
      return null;
    }

    return LookupElementBuilder
        .create(id)
        .withIcon(StardustIcons.Platform)
        .withInsertHandler(Utils.createItemInsertionHandler(platform));
  }

  @Override
  public String getErrorMessage(@Nullable final String s, final ConvertContext context) {
    return StardustMessages.getInstance().getMessage("converters.platform.not.defined", s);
  }

  @Override
  public @Nullable Platform fromString(final String s, final ConvertContext convertContext) {
    HelpModule module = Utils.currentModule(convertContext.getProject());
    if (module == null) return null;

    Platforms platforms = module.getPlatforms();
    // s is checked for null before the lookup, so getItemById is never called with null.
    return s == null || platforms == null ? null : platforms.getItemById(s);
  }

  @Override
  public @Nullable String toString(@Nullable final Platform platform, final ConvertContext convertContext) {
    return platform == null ? null : platform.getId().getStringValue();
  }
}
