/*
 * Contract for an object that holds model root tag elements, reachable as one root or per product,
 * and ties them to a help solution, a help module, a container file and global interpolation
 * variables. Its two default methods read default properties from the help module's descriptor and
 * narrow them to those meant for one tag.
 */
package stardust.project.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nebula.core.config.descriptor.DefaultProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.descriptor.Ihp;

public interface ModelRootOwner
{

   @Nullable
   HelpSolution getHelpSolution();
   
   @Nullable
   HelpModule getHelpModule();

   @NotNull
   String getName();

   @Nullable
   ModelTagElement getRoot(@Nullable String product);

   @Nullable
   ModelTagElement getRoot();

   @Nullable
   ModelRootOwner getOwnerOf(@NotNull ModelTagElement rootDoc);

   @Nullable
   String getLocatorKey(@NotNull ModelTagElement rootDoc);

   @NotNull
   Map<String, nebula.core.model.ModelRootOwner.InterpolationVariable> getGlobalVariables();

   @Nullable
   VirtualFile getContainerFile();

   @NotNull
   String getOwnerId();
   
   default List<DefaultProperty> getDefaultProperties()
   {
      // With no help module, or a module whose descriptor is null, the Optional is empty and the
      // result is an empty list, never null.
      var descr = Optional.ofNullable(getHelpModule())
         .map(HelpModule::getDescriptor);

      return descr.map(Ihp::getDefaultPropertiesFromSettings)
         .orElse(Collections.emptyList());
   }

   default List<DefaultProperty> getDefaultPropertiesFor(@NotNull ModelTagElement host)
   {
      var props = getDefaultProperties();
      // Exact string equality on the tag name; a property whose element name is null never
      // matches, because equals with null is false.
      return ContainerUtil.filter(props, dp -> host.getName().equals(dp.getElementName()));
   }
}
