/*
 * Base of the XML editing setup for one kind of Writerside file. Besides the host's per-file
 * behaviour, it lets a subclass ask for attributes to be written when a tag is completed, beyond
 * the required ones the host inserts; WrsXmlTagInsertHandler asks both and inserts an attribute
 * when either says so.
 */
package com.intellij.writerside.xml

import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlExtension
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.XmlElementDescriptor

abstract class WrsXmlExtension : XmlExtension() {

  /**
   * Whether completing the element described by [context] also writes [attribute]. [tag] is the
   * completed tag, or null for a child tag that is not in the document yet.
   */
  abstract fun shouldBeInserted(
    context: XmlElementDescriptor,
    attribute: XmlAttributeDescriptor,
    tag: XmlTag?
  ): Boolean
}
