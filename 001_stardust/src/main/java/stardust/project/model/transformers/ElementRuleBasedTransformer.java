/*
 * Base for PSI-level transformers driven by a map from tag name to a list of match and update rule
 * pairs. canTransform looks only at the given tag's name, while transform walks that tag and all
 * its descendants depth-first, applying each pair whose match rule is null or matches.
 */
package stardust.project.model.transformers;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Map;

import nebula.core.model.transformers.PsiLevelTransformer;

import org.jetbrains.annotations.NotNull;

abstract class ElementRuleBasedTransformer implements PsiLevelTransformer
{
   /**
    * Called for each visited tag, so a subclass that builds the map inside it rebuilds it on every
    * call.
    */
   @NotNull
   protected abstract Map<String, List<Pair<MatchRule, UpdateRule>>> getRules();

   public boolean canTransform(@NotNull XmlTag source)
   {
      return getRules().containsKey(source.getName());
   }

   public void transform(@NotNull XmlTag source)
   {
      applyRulesToElement(source);
   }

   protected final void applyRulesToElement(@NotNull XmlTag element)
   {
      var rules = getRules();

      if (rules.containsKey(element.getName()))
      {
         var pairs = rules.get(element.getName());

         pairs.forEach(pair -> {
            // A null match rule applies the update unconditionally; pairs run in list order, so a
            // later pair sees the tag as earlier ones changed it.
            if (pair.first == null || pair.first.matches(element))
            {
               pair.second.update(element);
            }
         });
      }

      // Sub-tags are read after the updates, so recursion sees children of the tag as already
      // edited.
      XmlTag[] subTags = element.getSubTags();
      if (subTags != null)
      {
         for(XmlTag nested : subTags)
         {
            applyRulesToElement(nested);
         }
      }
   }
}
