package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Procedure
import nebula.core.content.article.tags.Step
import nebula.core.model.ModelBaseXmlElement

/**
 * Renders procedure elements with steps or choices.
 *
 * Handles two procedure types:
 * - `STEPS`: Sequential numbered steps (1, 2, 3, ...)
 * - `CHOICES`: Unordered bulleted options (*, *, *, ...)
 *
 * Starts with a "Procedure:" line that includes the procedure title if provided.
 *
 * Examples:
 * ```markdown
 * Procedure: Installation
 *
 *   1. Step 1.
 *
 *   2. Step 2.
 *
 * Procedure:
 *
 *   * Option A
 *
 *   * Option B
 * ```
 *
 * @see Procedure
 * @see Procedure.ProcedureType
 *
 */
internal class ProcedureTemplate : LlmsTxtTemplate<Procedure>() {
    override val elementName: String = "procedure"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is Procedure) {
            return ""
        }

        val builder = StringBuilder()
        val title = element.title
        // A null title still produces the "Procedure:" line, so the header is always present.
        val titlePrefix = if (title != null) "Procedure: $title" else "Procedure:"

        builder.append(titlePrefix)
                .append('\n')
                .append('\n')

        // Children that are not Step are skipped in both branches, so their content never appears
        // in the output.
        when (element.type) {
            Procedure.ProcedureType.CHOICES -> {
                for (child in element.children.filterIsInstance<Step>()) {
                    // Trimming lets each step sit on the same line as its bullet; leading newlines
                    // from the step body would detach it from the marker.
                    val processedChild = renderer.process(child).trim()

                    builder.append("  * $processedChild")
                            .append('\n')
                            .append('\n')
                }
            }
            Procedure.ProcedureType.STEPS -> {
                // The counter advances only for Step children, so numbering stays 1, 2, 3 even
                // when other children sit between steps.
                var counter = 1

                for (child in element.children.filterIsInstance<Step>()) {
                    val processedChild = renderer.process(child).trim()

                    // The post-increment prints the current number before bumping it: the first
                    // step gets "1.", the second "2.".
                    builder.append("  ${counter++}. $processedChild")
                            .append('\n')
                            .append('\n')
                }
            }
        }

        return builder.toString()
    }
}
