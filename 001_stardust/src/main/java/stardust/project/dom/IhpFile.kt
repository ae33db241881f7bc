/*
 * Binds the Ihp DOM interface to XML files whose root tag is ihp.
 */
package stardust.project.dom

import com.intellij.util.xml.DomFileDescription
import stardust.project.dom.config.descriptor.Ihp

private const val ROOT_TAG_NAME = "ihp"

class IhpFile : DomFileDescription<Ihp>(Ihp::class.java, ROOT_TAG_NAME) {
}
