/*
 * Holds one rendered article for PDF assembly, adding its TOC position index and resolved title to
 * the base rendered-element data.
 */
package nebula.core.compiler.renderer.article

import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.RenderedElementBasedData
import nebula.core.model.ModelTagElement

class PdfData(id: String, content: String, sourceElement: ModelTagElement, allProblems: List<RuntimeProblem>, val index: Int, val title: String)
    : RenderedElementBasedData(id, content, sourceElement, allProblems)
