/*
 * Maps a build group instance DOM element; the inherited id is redirected to the "instance-id"
 * attribute, which getInstanceId also reads as a String, and "path" is exposed as getUrl.
 */
package stardust.project.dom.config.items

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.GenericAttributeValue
import stardust.project.dom.config.items.base.DomItem

public abstract class BuildGroupInstance : DomItem() {
  @Attribute("instance-id")
  abstract override fun getId(): GenericAttributeValue<Any>

  @Attribute("instance-id")
  public abstract fun getInstanceId(): GenericAttributeValue<String>

  @Attribute("alias")
  public abstract fun getAlias(): GenericAttributeValue<String>

  @Attribute("path")
  public abstract fun getUrl(): GenericAttributeValue<String>

}
