package nebula.core.model

import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.psi.xml.XmlTagChild

/**
 * [RecursiveModelVisitor] that checks whether the progress is canceled on each visited element
 */
abstract class RecursiveModelVisitorWithProcessCanceledCheck: RecursiveModelVisitor() {
    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
        // Checking before delegating lets a cancelled progress indicator abort the walk at any
        // element, not only at the root.
        ProgressIndicatorProvider.checkCanceled()
        super.visitElement(element)
    }
}
