/*
 * Serializes model elements, writing an include element instead of the element's content when the
 * target is XML and the element is externalizable. Every other case, including non-XML generators,
 * goes to the default model serializer.
 */
package nebula.core.compiler.renderer.article

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator
import javax.xml.stream.XMLStreamException
import javax.xml.stream.XMLStreamWriter
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelSerializerDefault
import nebula.core.model.ModelTagElement

class ExternalizedSerializer(clazz: Class<out ModelBaseElement<*>?>) : ModelSerializerDefault(clazz) {
    override fun serialize(element: ModelBaseElement<*>, jsonGenerator: JsonGenerator, serializerProvider: SerializerProvider?) {
        if (jsonGenerator is ToXmlGenerator) {
            // Assumes that any element reaching an XML generator is a ModelTagElement; the cast
            // throws otherwise.
            val modelElement = element as ModelTagElement
            if (FlatXmlExternalContentCollector.isExternalizable(modelElement)) {
                // Writes straight to the underlying StAX writer, and the return below keeps the
                // default serializer from also writing the element's own content.
                val staxWriter = jsonGenerator.staxWriter
                externalize(staxWriter, modelElement)
                return
            }
        }
        super.serialize(element, jsonGenerator, serializerProvider)
    }

    private fun externalize(writer: XMLStreamWriter, element: ModelTagElement) {
        try {
            with(FlatXmlExternalContentCollector) { writer.writeIncludeElement(element) }
        } catch (ex: XMLStreamException) {
            // StAX failures are wrapped in a RuntimeException with the original as its cause.
            throw RuntimeException(ex)
        }
    }
}
