/*
 * Collects a snippet for each tag element that one of the rules in ACCEPTED_ELEMENTS matches. Each
 * snippet is stored as a pair of the owning file's name and an XML fragment. externalize
 * serializes the element tree recursively. Nested matching tags are not copied inline; they become
 * include elements that point at their own snippet, using the owner-based file name from
 * autoIncludeName and the id from flatXmlId. Because the stored snippets and the include
 * references build names and ids through the same helpers, the references stay consistent with the
 * snippets.
 */
package nebula.core.compiler.renderer.article

import com.ctc.wstx.stax.WstxOutputFactory
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelTextRepresentation
import nebula.core.model.transformers.MatchRule
import org.apache.commons.compress.utils.FileNameUtils
import java.io.ByteArrayOutputStream
import javax.xml.stream.XMLStreamException
import javax.xml.stream.XMLStreamWriter

class FlatXmlExternalContentCollector(renderer: AbstractRenderer) : BuildDataCollector<Pair<String, String>>(renderer) {

  /**
   * A HashSet means pairs with the same owner name and identical snippet text are stored only
   * once.
   */
  override fun dataStorageFactory(): MutableCollection<Pair<String, String>> = HashSet()

  override fun acceptsElement(element: ModelBaseElement<*>): Boolean {
    return element is ModelTagElement && isExternalizable(element)
  }

  override fun extractAndStoreData(element: ModelBaseElement<*>) {
    try {
      // The owner name stored here is the same name writeIncludeElement passes through
      // autoIncludeName, so stored snippets and their references share one key.
      store(Pair.create((element as ModelTagElement).getOwner().name, externalizedData(element)))
    }
    catch (ex: XMLStreamException) {
      // Serialization failures are rethrown unchecked, so no partial snippet is stored for the
      // element.
      throw RuntimeException(ex)
    }
  }

  override fun getCollectorKey(): Key<Pair<String, String>> = COLLECTOR_KEY

  companion object {
    val COLLECTOR_KEY: Key<Pair<String, String>> = Key.create(FlatXmlExternalContentCollector::class.java.name)

    /**
     * The first placeholder receives flatXmlId of the element, the second the serialized XML.
     */
    private const val SNIPPET_TEMPLATE = "<snippet id=\"%s\">\n %s\n</snippet>"
    val LIBRARY_TEMPLATE = """<?xml version='1.0' encoding='UTF-8'?>
 <!DOCTYPE topic SYSTEM "https://resources.jetbrains.com/writerside/1.0/html-entities.dtd">
<topic xsi:noNamespaceSchemaLocation="https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd" 
xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" is-library="true" id="%s_auto-include"> 
    %s
</topic>"""
    private val factory = WstxOutputFactory()

    private val ACCEPTED_ELEMENTS: Set<MatchRule> = mutableSetOf(
      MatchRule.of("control"),
      MatchRule.of("shortcut").without("key"),
      MatchRule.of("ui-path"),
      MatchRule.of("path"),
      MatchRule.of("code")
    )

    /**
     * These property names are never copied as attributes; "id" is instead written only when
     * isWithRealId holds.
     */
    private val IGNORED = setOf("origin", "_auto-generated-id", "Ñ", "id")


    /**
     * For example, "intro.topic" becomes "intro_auto-include.topic", since getBaseName drops any
     * directory and the last extension.
     */
    fun autoIncludeName(name: String): String {
      return FileNameUtils.getBaseName(name) + "_auto-include.topic"
    }

    /**
     * The rules are tested against the element's base element rather than the tag wrapper itself.
     */
    fun isExternalizable(tagElement: ModelTagElement): Boolean {
      return ACCEPTED_ELEMENTS.stream().anyMatch { a -> a.matches((tagElement).getBaseElement()) }
    }

    /**
     * For an element with id "x" owned by "a.topic", this writes an include with
     * from="a_auto-include.topic" and element-id="x-snippet".
     */
    internal fun XMLStreamWriter.writeIncludeElement(element: ModelTagElement) {
      writeStartElement("include")

      val name = element.getOwner().name
      writeAttribute("from", autoIncludeName(name))
      writeAttribute("element-id", flatXmlId(element))

      writeEndElement()
    }

    @Throws(XMLStreamException::class)
    private fun externalize(element: ModelTagElement, writer: XMLStreamWriter) {
      writer.writeStartElement(element.getElementName())

      val destination = element.getPropertyNames()
        .filter { prop -> !IGNORED.contains(prop) }

      // Attribute order follows getPropertyNames, minus the ignored names.
      for (prop in destination) {
        writer.writeAttribute(prop, element.getProperty(prop))
      }

      if (element.isWithRealId) {
        writer.writeAttribute("id", element.id)
      }

      // Text children are written as character data, matching tags become include references, and
      // other tags recurse; children of any other kind are dropped.
      for (child in element.children) {
        if (child is ModelTextRepresentation) {
          writer.writeCharacters(child.getTextContentForXLIFF())
          continue
        }

        if (child is ModelTagElement) {
          if (isExternalizable(child)) {
            writer.writeIncludeElement(child)
          }
          else {
            externalize(child, writer)
          }
        }
      }

      writer.writeEndElement()
    }

    /**
     * The writer targets an in-memory buffer and no start-document call is made, so the fragment
     * has no XML declaration; flush and close must run before the buffer is read.
     */
    fun externalizedData(element: ModelTagElement): String {
      val stream = ByteArrayOutputStream()
      val encoding = "UTF-8"
      val result = factory.createXMLStreamWriter(stream, encoding)
      externalize(element, result)
      result.flush()
      result.close()
      return String.format(SNIPPET_TEMPLATE, flatXmlId(element), stream.toString(encoding))
    }

    /**
     * Shared by the snippet id and the include element-id, so the two always agree.
     */
    private fun flatXmlId(element: ModelTagElement) = element.id + "-snippet"
  }
}
