package nebula.core.compiler.renderer.templates.htmldsl

import com.google.gson.Gson
import com.intellij.writerside.nebula.project.labels.Label
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.DataArticleProps
import nebula.core.content.article.tags.AbstractFileSource
import nebula.core.content.article.tags.CommercialLabelHolder
import nebula.core.content.article.tags.Tldr
import nebula.core.content.article.tags.getLabelsOfType
import nebula.core.model.ModelTagElement
import nebula.core.problems.MayBeProblem

private val GSON = Gson()

/**
 * Returns null if the image source is null.
 */
fun generateUsableMediaSource(renderer: Renderer, imageSource: AbstractFileSource?): String? {
    if (imageSource == null) return null

    val currentProduct = renderer.getProductProfile()
    return imageSource.toHtmlMediaSourcePath(currentProduct, renderer.generationInput.isForPreview)
}

/**
 * Serializes the microformat data of the first Tldr child to JSON.
 * Every further Tldr child is reported as a problem.
 */
fun getMicroformatJson(element: ModelTagElement, renderer: Renderer, problemId: ProblemId): String? {
    // Stays null when there is no Tldr or when the first Tldr yields no microformats, so callers
    // must handle a missing JSON.
    var microformatJson: String? = null

    val tldrTags = element.getChildren(Tldr::class.java)

    // Check whether at least one Tldr is defined and whether there is data
    if (tldrTags.isNotEmpty()) {
        val tldrToRender = tldrTags[0]
        // Data of every nested child is collected before the microformats are built, so the
        // microformat list can draw on it.
        collectChildrenData(tldrToRender, renderer)
        val microformats = tldrToRender.getMicroformatListWrappingInlineElements(renderer)
        if (microformats.isNotEmpty()) {
            val dataArticlePropsTldr = DataArticleProps(microformats)
            microformatJson = GSON.toJson(dataArticlePropsTldr)
        }
    }

    // Check whether more than one Tldr is used in the article - will produce a problem!
    if (tldrTags.size > 1) {
        // Only register the problems after the first occurrence to avoid duplicate problems
        for (tldr in tldrTags.drop(1)) {
            // Each extra Tldr is reported against its own element, so the problem points at the
            // tag to remove; the first one is still rendered.
            renderer.problemHolder.addProblem(RuntimeProblem.fromTemplate(problemId, tldr))
        }
    }
    return microformatJson
}

private fun collectChildrenData(element: ModelTagElement, renderer: Renderer) {
    // Only AbstractRenderer can collect data; for any other renderer this is a silent no-op.
    val renderer = renderer as? AbstractRenderer ?: return
    element.children.forEach { child ->
        renderer.collectData(child)
        when (child) {
            is ModelTagElement -> collectChildrenData(child, renderer)
        }
    }
}

/**
 * Gets only the first primary label id and reports a problem if multiple are used.
 */
fun CommercialLabelHolder.getOnlyFirstPrimaryLabelId(problemId: ProblemId): MayBeProblem<String> {
    val primaryLabels = getLabelsOfType(Label.Type.PRIMARY_LABEL)

    // Register a problem for the additional occurrences of single primary label
    val errors = primaryLabels.drop(1).map { RuntimeProblem.fromTemplate(problemId, it) }

    // The returned value is availability, not one of the primary labels; the labels only drive the
    // problems.
    return MayBeProblem.result(availability, errors)
}
