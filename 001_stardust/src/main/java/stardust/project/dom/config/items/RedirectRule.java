/*
 * Models a redirect rule element of the configuration XML as an IntelliJ DOM class: the platform
 * supplies the accessors for the id attribute, the description sub-tag and the accepts sub-tags.
 * The concrete methods build a quick-navigation tooltip from the id and narrow the accepts list to
 * those matching one product profile.
 */
package stardust.project.dom.config.items;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.TagValue;

import java.util.List;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;
import stardust.util.StardustBundle;

public abstract class RedirectRule extends DomItem
{
   public static final String DESCRIPTION = "description";
   public static final String ACCEPTS = "accepts";

   @Override
   @Attribute("id")
   @NotNull
   public abstract GenericAttributeValue<Object> getId();

   @SubTagList("accepts")
   @NotNull
   public abstract List<Accept> getAcceptList();

   @SubTag("description")
   @TagValue
   @NotNull
   public abstract String getDescription();

   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public String getQuickNavTooltip()
   {
      return StardustBundle.message("config.rule", getId().getStringValue());
   }

   /**
    * Keeps each accept whose instance filter, built with the containing module's alias context,
    * intersects a filter built from the product id. The product side is built with a null alias
    * context, so only the accept side is resolved through aliases.
    */
   public List<Accept> getAcceptList(@NotNull final ProductProfile product)
   {
      final TokenFilterAliasContext aliasContext = getAliasContext();
      final TokenFilter pf = TokenFilter.from(product.getId().getStringValue(), TokenFilter.ALL_FILTER, null);
      return ContainerUtil.filter(getAcceptList(),
         a -> {
            final TokenFilter tf = TokenFilter.from(a.getInstance().getStringValue(), TokenFilter.ALL_FILTER, aliasContext);
            return tf.intersects(pf);
         }
      );

   }
}
