/*
 * Maps a container whose items are its build-group sub-tags, marked for inclusion in DOM stubs.
 */
package stardust.project.dom.config.containers

import com.intellij.util.xml.Stubbed
import com.intellij.util.xml.SubTagList
import stardust.project.dom.config.containers.base.DomItemContainer

abstract class BuildGroups : DomItemContainer<BuildGroup>() {
    @Stubbed
    @SubTagList("build-group")
    abstract override fun getItems(): MutableList<BuildGroup>
}
