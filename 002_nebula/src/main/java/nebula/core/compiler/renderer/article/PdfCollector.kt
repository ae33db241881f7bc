/*
 * Renders each topic article for PDF output: acceptsElement admits topic tag elements, and
 * extractAndStoreData renders a Topic through the PdfRenderer, then stores one PdfData in a
 * concurrent queue. Once a TOC entry is found, the finally block stores a record on every path, so
 * a failed article still yields one that carries its problems and possibly empty content.
 */
package nebula.core.compiler.renderer.article

import com.intellij.openapi.util.Key

import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.compiler.renderer.templates.pdfdsl.getPdfId
import nebula.core.content.article.tags.Topic
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.util.logPdf

class PdfCollector(private val renderer: PdfRenderer) : BuildDataCollector<PdfData>(renderer) {

    companion object {
        val COLLECTOR_KEY: Key<PdfData> = Key.create(PdfCollector::class.java.name)
    }

    override fun getCollectorKey(): Key<PdfData>
        = COLLECTOR_KEY

    override fun dataStorageFactory() = ConcurrentLinkedQueue<PdfData>()

    override fun acceptsElement(element: ModelBaseElement<*>) = element is ModelTagElement && "topic" == element.elementName

    public override fun extractAndStoreData(element: ModelBaseElement<*>) {
        val article = element as? Topic ?: return
        logPdf("PdfCollector: collecting info for article ${article.id}")
        // Articles holding a SectionStartingPage child are skipped before rendering, so they get
        // no PdfData.
        if (article.childElements.values.any { it is SectionStartingPage }) return

        var localProblemHolder: ProblemHolder? = null
        val allProblems = ArrayList<RuntimeProblem>()

        var content = ""

        // With no TOC entry or no owning root, no index or title can be computed, so nothing is
        // stored.
        val tocElement = renderer.generationInput.findAssociatedTocElement(article.article) ?: return
        val root = tocElement.owner?.root ?: return

        try {
            content = renderer.process(article)
            logPdf("PdfCollector article ${article.id} content:\n$content")
            localProblemHolder = renderer.getProblemsAndClear()
            // Throwing here sends an error-bearing holder to the catch below, which copies its
            // problems. On success allProblems stays empty.
            if (localProblemHolder.getHasErrors()) {
                throw AbstractRenderer.RenderRuntimeException()
            }
        } catch (e: AbstractRenderer.RenderRuntimeException) {
            localProblemHolder?.problemsList?.let { allProblems.addAll(it) }
            // Problem(s) already added, break fast
            return
        } catch (t: Throwable) {
            // Any other failure becomes one INT008 internal problem, and content stays empty if
            // process itself threw.
            allProblems.add(RuntimeProblem.fromTemplate(ProblemId.Internal.INT008, article))
            return
        } finally {
            val pdfId = article.containerFile.name.getPdfId()
            // indexOf returns -1 if the TOC entry is not among the root's descendants.
            val index = root.descendantElementsAsList.indexOf(tocElement)
            // The title falls back from the toc-title property to the article title, then to an
            // empty string.
            val title = tocElement.getProperty("toc-title", null) ?: article.title ?: ""
            store(
                PdfData(
                    pdfId,
                    content,
                    article,
                    allProblems,
                    index,
                    title
                )
            )
        }
    }
}
