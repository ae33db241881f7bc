/*
 * Marker processor that keeps the inherited block providers in their original order but puts a
 * TopicHtmlBlockProvider in place of each HtmlBlockProvider. The list is built once per instance,
 * on the first getMarkerBlockProviders call, and the same list is returned on every later call.
 */
package stardust.markdown.flavour

import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.markerblocks.providers.HtmlBlockProvider

internal class TopicMarkdownMarkerProcessor(
    productionHolder: ProductionHolder,
    constraintsBase: MarkdownConstraints
) : CopyOfGFMCommentAwareMarkerProcessor(productionHolder, constraintsBase) {

    private val myMarkerBlockProviders by lazy { replaceHtmlBlockProvider() }

    override fun getMarkerBlockProviders() = myMarkerBlockProviders

    private fun replaceHtmlBlockProvider(): List<MarkerBlockProvider<MarkerProcessor.StateInfo>> {
        val result = ArrayList<MarkerBlockProvider<MarkerProcessor.StateInfo>>()
        // This calls super explicitly, because calling the override here would re-enter the lazy
        // initializer that is still running.
        for (next in super.getMarkerBlockProviders()) {
            when (next) {
                is HtmlBlockProvider -> result += TopicHtmlBlockProvider()
                else -> result += next
            }
        }
        return result.toList()
    }
}
