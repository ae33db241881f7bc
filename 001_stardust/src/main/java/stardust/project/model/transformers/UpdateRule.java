package stardust.project.model.transformers;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

@Deprecated
class UpdateRule
{
   private final String name;
   private final Map<String, String> properties = new HashMap<>();
   private final Set<String> removeProps = new HashSet<>();
   private final Map<String, Function<XmlTag, String>> propUpdaters = new HashMap<>();

   private UpdateRule(@NotNull String name)
   {
      this.name = name;
   }

   /**
    * Creates a new instance of an update rule for given element name
    *
    * @param name name of the element
    * @return update rule for that element
    */
   public static @NotNull UpdateRule to(@NotNull String name)
   {
      return new UpdateRule(name);
   }

   /**
    * Add special updater function for given property that will update it depending on the contents of the element
    *
    * @param propName  name of the property (attribute)
    * @param updater   update function to get property's new value
    * @return this element so it's easy to chain multiple methods
    */
   public @NotNull UpdateRule withPropUpdater(@NotNull String propName, @NotNull Function<XmlTag, String> updater)
   {
      propUpdaters.put(propName, updater);
      return this;
   }

   /**
    * Add new attribute value for a given element
    *
    * @param propName name of new attribute
    * @param propValue value of new attribute
    * @return this element so it's easy to chain multiple methods
    */
   public @NotNull UpdateRule with(@NotNull String propName, @NotNull String propValue)
   {
      properties.put(propName, propValue);
      return this;
   }

   /**
    * Add new attribute to element
    * @param propName  name for the new attribute
    * @return this element so it's easy to chain multiple methods
    */
   public @NotNull UpdateRule with(@NotNull String propName)
   {
      // Without an updater this writes an empty value, overwriting any existing one; with an
      // updater the updater's result is used instead.
      properties.put(propName, "");
      return this;
   }

   /**
    * Add removal rule for attribute
    * @param propName name of the attribute
    * @return this element so it's easy to chain multiple methods
    */
   public @NotNull UpdateRule without(@NotNull String propName)
   {
      removeProps.add(propName);
      return this;
   }

   /**
    * Update given element using set-up rules. Changes are final and irreversible
    * @param tag element to update with given rules
    */
   void update(@NotNull XmlTag tag)
   {
      // The tag is renamed first, so updaters see the new name but still the old attributes.
      tag.setName(name);

      properties.forEach((key, value) ->
      {
         // An updater fires only for keys also added through with; an updater for any other key is
         // never called.
         if(propUpdaters.containsKey(key))
         {
            var newValue = propUpdaters.get(key).apply(tag);

            // A null result removes the attribute rather than setting it.
            if (newValue != null)
            {
               tag.setAttribute(key, newValue);
            }
            else
            {
               var attribute = tag.getAttribute(key);
               if (attribute != null)
               {
                  attribute.delete();
               }
            }
         }
         else
         {
            tag.setAttribute(key, value);
         }
      });

      // Removals run after all additions, so a name both added and removed ends up absent.
      removeProps.forEach(p ->
      {
         var attribute = tag.getAttribute(p);
         if (attribute != null)
         {
            attribute.delete();
         }
      });
   }
}
