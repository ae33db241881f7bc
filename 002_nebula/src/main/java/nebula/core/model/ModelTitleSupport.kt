/*
 * Resolves a tag's title for a given caps modifier by trying instance-specific syntax first, then
 * universal sources whose priority depends on whether the host is Markdown.
 */
package nebula.core.model

import nebula.core.content.article.tags.Title
import nebula.core.model.ModelTagElement.TitleWithDependencies
import nebula.util.CapsUtils

open class ModelTitleSupport(val host: ModelTagElement) : BaseTitleSupport() {
    fun findTitleElement(): Title? = host.findTitleElement()
    /**
     * A blank instance-specific title counts as absent, so the universal lookup runs instead.
     */
    fun getCapitalizedTitle(capsModifier: CapsUtils.CapsModifier):TitleWithDependencies? =
        host.instanceSpecificElementSyntax(capsModifier)?.let { if (it.isEmptyOrSpaces()) null else it }
            ?: getCapitalizedUniversalTitle(capsModifier)

    protected fun getCapitalizedUniversalTitle(capsModifier: CapsUtils.CapsModifier): TitleWithDependencies? {
        // Markdown hosts prefer property syntax over element syntax, other hosts use the reverse
        // order, and each falls back to the other when the first gives null.
        return if (host.isMarkdown()) {
            host.propertySyntax(capsModifier) ?: host.universalElementSyntax(capsModifier)
        }
        else {
            host.universalElementSyntax(capsModifier) ?: host.propertySyntax(capsModifier)
        }
    }
}
