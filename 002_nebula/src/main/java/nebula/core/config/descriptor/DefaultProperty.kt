/*
 * Parses a `default-property` descriptor tag into an immutable record of property name, element
 * name and value, returning null rather than throwing when the tag is invalid, misnamed or lacks a
 * required attribute.
 */
package nebula.core.config.descriptor

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelTagElement

data class DefaultProperty(val propertyName: String,
                           val elementName: String,
                           val value: String) {

    companion object {
        const val TAG_NAME: String = "default-property"
        private const val ATTR_VALUE = "value"
        private const val ATTR_ELEMENT_NAME = "element-name"
        private const val ATTR_PROPERTY_NAME = "property-name"

        @JvmStatic
        fun fromModelTagElement(element: ModelTagElement): DefaultProperty? {
            // A missing base element, or one whose PSI is no longer valid, yields null before any
            // attribute is read.
            val xmlTag = element.baseElement
                ?.takeIf { it.isValid }
                ?: return null
            return fromXmlTag(xmlTag)
        }

        @JvmStatic
        fun fromXmlTag(tag: XmlTag): DefaultProperty? {
            if (TAG_NAME != tag.name) return null
            val elementName = tag.getAttributeValue(ATTR_ELEMENT_NAME)?.takeIf { it.isNotBlank() } ?: return null
            val propertyName = tag.getAttributeValue(ATTR_PROPERTY_NAME)?.takeIf { it.isNotBlank() } ?: return null
            // Unlike the two names, the value may be empty or blank, e.g. element-name="a"
            // property-name="b" value="" gives DefaultProperty("b", "a", "").
            val value = tag.getAttributeValue(ATTR_VALUE) ?: return null

            // Constructor order is property name first, then element name.
            return DefaultProperty(propertyName, elementName, value)
        }
    }
}
