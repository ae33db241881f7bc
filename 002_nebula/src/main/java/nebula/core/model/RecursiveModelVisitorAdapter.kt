/*
 * Runs the wrapped visitor on each element through accept, then passes the adapter itself to
 * acceptChildren.
 */
package nebula.core.model

import com.intellij.psi.xml.XmlTagChild

class RecursiveModelVisitorAdapter(val visitor: ModelVisitor) : ModelVisitor() {
    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
        element.accept(visitor)
        element.acceptChildren(this)
    }
}
