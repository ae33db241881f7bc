/*
 * Maps a build-group element: its name attribute serves as the item id, and its instance sub-tags
 * form a list.
 */
package stardust.project.dom.config.containers

import com.intellij.util.xml.Attribute
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.SubTagList
import stardust.project.dom.config.items.BuildGroupInstance
import stardust.project.dom.config.items.base.DomItem

abstract class BuildGroup : DomItem() {
    @Attribute("name")
    abstract override fun getId(): GenericAttributeValue<Any>

    @get:SubTagList("instance")
    abstract val instances: MutableList<BuildGroupInstance>
}
