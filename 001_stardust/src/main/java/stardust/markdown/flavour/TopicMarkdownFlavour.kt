/*
 * Markdown flavour that parses blocks with TopicMarkdownMarkerProcessor over GFM base constraints.
 * Inline parsing, the inline lexer and HTML generation all come from one shared GFM descriptor.
 * Topic documents therefore differ from GFM only in block structure.
 */
package stardust.markdown.flavour

import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.flavours.gfm.GFMConstraints
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.LinkMap
import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.MarkerProcessorFactory
import org.intellij.markdown.parser.ProductionHolder
import java.net.URI

object TopicMarkdownFlavour : CommonMarkFlavourDescriptor() {
  private val myGfmFlavourDescriptor = GFMFlavourDescriptor()
  /**
   * Each call creates a new processor bound to the given production holder.
   */
  override val markerProcessorFactory: MarkerProcessorFactory = object : MarkerProcessorFactory {
    override fun createMarkerProcessor(productionHolder: ProductionHolder): MarkerProcessor<*> =
      TopicMarkdownMarkerProcessor(
        productionHolder,
        GFMConstraints.BASE
      )
  }

  /**
   * A getter, so every access reads the GFM descriptor's manager instead of a stored copy.
   */
  override val sequentialParserManager get() = myGfmFlavourDescriptor.sequentialParserManager

  override fun createHtmlGeneratingProviders(linkMap: LinkMap, baseURI: URI?) =
    myGfmFlavourDescriptor.createHtmlGeneratingProviders(linkMap, baseURI)

  override fun createInlinesLexer() =
    myGfmFlavourDescriptor.createInlinesLexer()
}
