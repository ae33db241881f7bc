/*
 * Maps an alias DOM element: its "id" attribute is read through getName and its "instance"
 * attribute through getValue.
 */
package stardust.project.dom.config.items

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.GenericAttributeValue
import stardust.project.dom.config.items.base.DomItem

public abstract class Alias : DomItem() {
  @Attribute("id")
  public abstract fun getName(): GenericAttributeValue<String>

  @Attribute("instance")
  public abstract fun getValue(): GenericAttributeValue<String>

}
