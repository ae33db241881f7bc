/*
 * Represents a variable declaration in the configuration XML and implements the shared Variable
 * contract. value() first checks that the variable's instance filter intersects the requested or
 * current product. It then returns the value attribute or the inline tag text, or, for the xpath
 * type, evaluates that text over a document wrapping the product tag and the module descriptor.
 * type() falls back to string when no type attribute is given.
 */
package stardust.project.dom.config.items;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.NameValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.TagValue;

import java.io.InputStream;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import nebula.util.TokenFilter;

import org.apache.commons.compress.utils.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.Variable;
import stardust.util.StardustMessages;
import stardust.util.XsltUtils;

public abstract class Var extends DomItem implements Variable
{
   private static final Logger LOG = Logger.getInstance(Var.class);

   /**
    * An xpath value is known only once it is evaluated against a product, so completion shows a
    * fixed phrase instead of the raw expression.
    */
   @Override
   public String getCompletionTipToDisplay()
   {
      return type().equals("xpath") ? "dynamically computed" : getValue().getStringValue();
   }

   /* variable's id is its name */
   @Override
   @Required
   @Stubbed
   @NameValue
   @Attribute("name")
   @NotNull
   public abstract GenericAttributeValue<Object> getId();

   /**
    * Falls back to an empty string, so callers of the Variable contract never get null for a
    * missing name attribute.
    */
   @Override
   @NotNull
   public String name()
   {
      final String s = getId().getStringValue();
      return s != null ? s : "";
   }

   @TagValue
   @NotNull
   public abstract String getInlineValue();

   @NotNull
   public abstract GenericAttributeValue<String> getValue();

   public abstract GenericAttributeValue<String> getPlatform();

   @Required
   @NotNull
   public abstract GenericAttributeValue<String> getType();

   @Nullable
   @Override
   public String value(@Nullable final ProductProfile context, @NotNull final Set<String> dependentVariables)
   {
      // Without a context, the solution's current product is used for both the filter check and
      // xpath evaluation.
      final ProductProfile p = context != null ? context : getContainingModule().getSolution().getCurrentProduct();

      final TokenFilter pf =
         TokenFilter.from(context, TokenFilter.ALL_FILTER, __ -> p == null ? null : p.getId().getStringValue(), null);
      final TokenFilter vf = TokenFilter.from(getInstance().getStringValue(), getAliasContext());

      // A variable restricted to other products does not fail; it returns a localized not-defined
      // message, and callers receive that message as the value.
      if (!vf.intersects(pf))
      {
         return StardustMessages.getInstance()
            .getMessage("config.var.not.defined.for.context", getId().getStringValue(), context);
      }

      // Whitespace-only tag text collapses to an empty string, and a value attribute, when
      // present, takes precedence over the tag text.
      final String inlineValue = StringUtil.isEmptyOrSpaces(getInlineValue()) ? "" : getInlineValue();
      String value = getValue().getStringValue() == null ? inlineValue : getValue().getStringValue();
      // Only xpath variables are evaluated; every other type, including the default string type,
      // returns the text unchanged.
      if (!"xpath".equals(type()))
      {
         return value;
      }

      InputStream xmlStream = null;
      try
      {
         final XPathFactory xpf = XPathFactory.newInstance();
         final XPath xpath = xpf.newXPath();
         final DocumentBuilder db = XsltUtils.createCacheAwareDocBuilder(getContainingModule());
         xmlStream = XsltUtils
            .wrap(p.getXmlTag().getText(),
               p.getContainingModule().getDescriptor().getXmlTag().getText());

         // Placeholders are replaced as text before evaluation: $p1 becomes nothing, $p2 becomes
         // the product id as a quoted literal and $p3 becomes an empty literal. For example, with
         // product id web, concat($p2,'x') becomes concat('web','x').
         value = value
            .replace("$p1", "")
            .replace("$p2", "'" + p.getId().getStringValue() + "'")
            .replace("$p3", "''");
         return (String) xpath.evaluate(value, db.parse(xmlStream), XPathConstants.STRING);
      }
      catch (Exception e)
      {
         // Control-flow exceptions are not logged, but every failure, logged or not, makes value()
         // return null.
         if (!(e instanceof ControlFlowException))
         {
            LOG.info("Exception in Var.value()", e);
         }
         return null;
      }
      finally
      {
         // Closes the wrapped stream on every path, including after a failure.
         IOUtils.closeQuietly(xmlStream);
      }
   }

   @NotNull
   @Override
   public String type()
   {
      // A missing type attribute is treated as string.
      final String t = getType().getStringValue();
      return t != null ? t : "string";
   }

   @Override
   public boolean isDeclaration()
   {
      return true;
   }

   @Override
   public PsiElement getReference()
   {
      return getId().getXmlAttributeValue();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public String getQuickNavTooltip()
   {
      return StardustMessages
         .getInstance()
         .getMessage("config.variable.0.1.2", name(), type(), getValue().getStringValue());
   }
}
