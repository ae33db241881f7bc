/*
 * Variable types, written in XML as string or xpath; getValue gives the text each constant maps
 * to.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Represents the type of a variable.
 * 
 */
public enum Variable
      implements NamedEnum
{
   STRING("string"), XPATH("xpath");

   private final String value;

   private Variable(String value)
   {
      this.value = value;
   }

   @Override
   public String getValue()
   {
      return this.value;
   }
}
