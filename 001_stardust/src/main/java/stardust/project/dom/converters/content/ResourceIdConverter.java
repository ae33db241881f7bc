/*
 * Resolves a resource id to a Resource of the module that contextModule finds, and completes from
 * that module's resource list. With no module, completion is empty and nothing resolves.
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
import stardust.project.dom.config.items.Resource;

public class ResourceIdConverter extends ResolvingProjectItemConverter<Resource> {

  @Override
  protected String getErrorMessageKey() {
    return "converters.resource.not.found";
  }

  @Override
  public @NotNull Collection<? extends Resource> getVariants(final ConvertContext context) {
    HelpModule module = contextModule(context);
    List<Resource> items = module == null ? Collections.emptyList() : module.resourcesList().getItems();

    return items;
  }

  @Override
  public @Nullable Resource fromString(@Nullable @NonNls final String s, final ConvertContext convertContext) {
    // Null text returns early, so getItemById is never given null.
    if (s == null) return null;

    HelpModule module = contextModule(convertContext);
    return module == null ? null : module.resourcesList().getItemById(s);
  }

}
