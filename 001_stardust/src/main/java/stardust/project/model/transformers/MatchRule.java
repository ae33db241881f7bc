package stardust.project.model.transformers;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specify matching rule for ElementRuleBasedTransformer. Can check element's name and properties
 */
@Deprecated
class MatchRule
{
   // The name of the element, can specify multiple names with , (e.g. "h1,h2")
   private final Set<String> name;
   // All expected properties are required to match
   private final Map<String, String> properties = new HashMap<>();
   // Expected properties should not be present on matching element
   private final Set<String> withoutProps = new HashSet<>();
   // Shortcut field for when we don't need to be matching element names
   private final boolean isAll;
   // Parent should satisfy a specific rule of its own
   MatchRule parent = null;

   private MatchRule(@NotNull String name)
   {
      // Names are split on commas with no trimming, so "h1, h2" would expect a tag named " h2";
      // duplicate names make Set.of throw.
      this.name = Set.of(name.split(","));
      // Only the exact string "*" matches everything; "*,p" does not.
      this.isAll = name.equals("*");
   }

   /**
    * Specify elements names to match to, splits multiple names by factoring the name by ",".
    * Use "*" to match all elements
    *
    * @param name name or several named separated by "," that should be matched, or "*" for all elements
    * @return matching rule for specified elements
    */
   static @NotNull MatchRule of(@NotNull String name)
   {
      return new MatchRule(name);
   }

   /**
    * Add expected attribute+value
    *
    * @param propName  name of the element's attribute
    * @param propValue value of the element's attribute
    * @return this element so it's easy to chain multiple methods
    */
   @NotNull
   MatchRule with(@NotNull String propName, @NotNull String propValue)
   {
      properties.put(propName, propValue);

      return this;
   }

   /**
    * Add expected attribute
    *
    * @param propName  name of the element's attribute
    * @return this element so it's easy to chain multiple methods
    */
   @NotNull MatchRule with(@NotNull String propName)
   {
      // A null value means the attribute only has to be present, whatever its value.
      properties.put(propName, null);

      return this;
   }

   /**
    * Add expected absence of attribute
    *
    * @param propName  name of the element's attribute
    * @return this element so it's easy to chain multiple methods
    */
   @NotNull
   MatchRule without(@NotNull String propName)
   {
      withoutProps.add(propName);
      return this;
   }

   /**
    * Add a rule that parent element should match
    *
    * @param parent rule that element's parent should match
    * @return this element so it's easy to chain multiple methods
    */
   @NotNull
   MatchRule withParent(@NotNull MatchRule parent)
   {
      this.parent = parent;
      return this;
   }

   /**
    * Checks if given XML element matches current rule
    *
    * @param tag element to check
    * @return if rule matches element
    */
   boolean matches(@Nullable XmlTag tag)
   {
      if(tag == null)
      {
         return false;
      }

      if(!isAll && !name.contains(tag.getName()))
      {
         return false;
      }

      // If no attributes at all, it's probably a malformed element, but whatever
      var attrs = tag.getAttributes();
      // With no attribute array, a rule matches only when it expects no attributes; parent and
      // absence rules are then not checked.
      if (attrs == null)
      {
         return properties.isEmpty();
      }

      // The parent rule is checked recursively up the tree; a missing parent tag fails it because
      // matches returns false for null.
      if((parent != null && !parent.matches(tag.getParentTag()))
         || Arrays.stream(attrs).anyMatch(attr -> withoutProps.contains(attr.getName())))
      {
         return false;
      }
      else
      {
         for(String n: properties.keySet())
         {
            var a = tag.getAttribute(n);
            // Values are compared exactly and case-sensitively; a null expectation accepts any
            // value of a present attribute.
            if(a == null || (properties.get(n) != null && !properties.get(n).equals(a.getValue())))
            {
               return false;
            }
         }
      }
      return true;
   }
}
