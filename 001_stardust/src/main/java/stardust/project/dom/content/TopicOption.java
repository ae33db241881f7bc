/*
 * Values of a topic option attribute: the XML strings inherit, no and yes map to the three
 * constants through getValue.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum TopicOption
      implements NamedEnum
{
   INHERIT("inherit"), NO("no"), YES("yes");

   private final String value;

   private TopicOption(String value)
   {
      this.value = value;
   }

   @Override
   public String getValue()
   {
      return value;
   }
}
