/*
 * Sends every visit that is not overridden to acceptChildren(this), handing this visitor on to the
 * element's children.
 */
package nebula.core.model

import com.intellij.psi.xml.XmlTagChild

abstract class RecursiveModelVisitor : ModelVisitor() {

    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) = element.acceptChildren(this)
}
