/*
 * XML DOM element for a var tag that acts as a project variable. Its name attribute is the
 * variable name. Its value comes from the value attribute or, when that is missing, from the tag
 * text.
 */
package stardust.project.dom.content;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.NameValue;
import com.intellij.util.xml.TagValue;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.converters.content.ContentVariableReferenceConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

/**
 * Represents a variable.
 * 
 */
public abstract class Var extends ContentElement
   implements stardust.project.dom.shared.Variable
{
   @Override
   @NameValue
   @Attribute("name")
   @NotNull
   @Convert(ContentVariableReferenceConverter.class)
   public abstract VariableAwareAttributeValue< Object > getId();

   @NotNull
   @Override
   public String name()
   {
      // The name attribute string goes through Utils.unknownIfNull, so a missing name is not
      // returned as null.
      return Utils.unknownIfNull(getId().getStringValue());
   }

   @Nullable
   @Override
   public String value(ProductProfile context,
         @NotNull Set< String > dependentVariables)
   {
      // The value attribute wins whenever it resolves to non-null, and dependentVariables is
      // passed into that resolution. Otherwise the tag text is used, and blank text such as three
      // spaces becomes the empty string.
      String value = getVariableValue().getStringValue(dependentVariables);
      String inlineValue = StringUtil.isEmptyOrSpaces(getInlineValue())
            ? ""
            : getInlineValue();

      return (value == null) ? inlineValue : value;
   }

   @NotNull
   @Override
   public String type()
   {
      // A var without a type attribute is treated as string, the same text as Variable.STRING.
      return (getVariableType().getStringValue() != null)
            ? getVariableType().getStringValue()
            : "string";
   }

   @Override
   public boolean isDeclaration()
   {
      // A var whose direct parent is an include is not counted as a declaration; under any other
      // parent it is.
      return !(getParentElement() instanceof Include);
   }

   @Attribute("value")
   @NotNull
   public abstract VariableAwareAttributeValue< String > getVariableValue();

   @Attribute("type")
   @NotNull
   public abstract VariableAwareAttributeValue< String > getVariableType();

   @NotNull
   public abstract VariableAwareAttributeValue< Variable > getType();

   @NotNull
   @TagValue
   public abstract String getInlineValue();

   @Override
   public PsiElement getReference()
   {
      // Points at the XML value of the name attribute.
      return getId().getXmlAttributeValue();
   }
}
