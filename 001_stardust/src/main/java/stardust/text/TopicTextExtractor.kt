/*
 * Extracts checkable text from XML topic documents for the Grazie text checker. Each text token is
 * mapped to the nearest enclosing block, unknown or document element. That container's children
 * are walked once. Runs of text between block or unknown tags are joined into one TextContent, and
 * the map for the container is cached. Inline tags stay inside a run as zero-width boundaries.
 * Template elements, entity references and unknown tags split runs and mark their edges as
 * unknown. Attribute values are handled on their own, as plain text or literals.
 */
package stardust.text

import com.intellij.grazie.text.TextContent
import com.intellij.grazie.text.TextContent.Exclusion
import com.intellij.grazie.text.TextContent.TextDomain
import com.intellij.grazie.text.TextContentBuilder
import com.intellij.grazie.text.TextExtractor
import com.intellij.grazie.utils.nbspToSpace
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.TokenType
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlEntityRef
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import com.intellij.psi.xml.XmlTokenType

class TopicTextExtractor : TextExtractor() {
  /**
   * Used only for attribute values: it strips leading spaces and tabs on each line, plus trailing
   * ones.
   */
  private val builder =
    TextContentBuilder.FromPsi.removingIndents(" \t")
      .removingLineSuffixes(" \t")

  protected override fun buildTextContent(
    element: PsiElement,
    allowedDomains: Set<TextDomain>
  ): TextContent? {
    val elementType = PsiUtilCore.getElementType(element)
    
    if (isText(element)) {
      val container =
      // get all parent elements one by one
        SyntaxTraverser.psiApi()
          .parents(element)
          // and find the first one which can "contain" text
          .find(::isContainerElement)
      // If a container is found, the result is whatever its cached map holds, possibly null, and
      // the attribute branch below is never tried.
      if (container != null) {
        return container.cachedInnerContents()[element]
      }
    }
    
    // If the element is an attribute literal (double-quoted attribute value),
    // then maybe we can classify it as PLAIN_TEXT or LITERALS
    if (elementType == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
      // The value token sits inside the attribute value element, whose parent is the XmlAttribute.
      val attribute = element.parent?.parent as? XmlAttribute
      
      if (attribute != null) {
        // PLAIN_TEXT wins when it is allowed and the attribute holds prose; otherwise LITERALS if
        // allowed; with neither, the method falls through to null.
        if (allowedDomains.contains(TextDomain.PLAIN_TEXT) && canContainPlainText(attribute)) {
          return builder.build(element, TextDomain.PLAIN_TEXT)
        } else if (allowedDomains.contains(TextDomain.LITERALS)) {
          return builder.build(element, TextDomain.LITERALS)
        }
      }
    }
    
    
    return null
  }
  
  /**
   * The map is cached on the container itself with the container as dependency, so every token of
   * one container shares one extraction.
   */
  private fun PsiElement.cachedInnerContents() =
    CachedValuesManager.getCachedValue(this) {
      CachedValueProvider.Result.create(extractContents(this), this)
    }
  
  private fun extractContents(container: PsiElement): Map<PsiElement, TextContent> {
    // Contents of these tags, such as code or pre, yield no text at all.
    if (container is XmlTag && NON_TEXT_TAGS.contains(container.name)) {
      return emptyMap()
    }
    
    // An unknown container may sit amid text that is not understood, so the first and last groups
    // get unknown edges.
    val containerIsUnknown = container is XmlTag && getKind(container) == TagKind.UNKNOWN
    
    val innerContentExtractor = InnerTextContentExtractor(container, containerIsUnknown)
    
    // if somebody in the hierarchy tries to take contents of a container, the container will break the content into pieces
    // so I visit all the children of this container
    // and contentExtractor.result maps each text child to the content of its group
    container.acceptChildren(innerContentExtractor)
    
    // we need to manually complete the last group, to process remaining elements
    innerContentExtractor.completeGroup(hasUnknownAfter = containerIsUnknown)
    
    return innerContentExtractor.result
  }
  
  
  
  /**
   * Collects consecutive text tokens in group. markupIndices holds group positions where an inline
   * tag starts or ends, position i meaning the boundary just before group[i]. result maps each
   * token to its group's joined content.
   */
  private class InnerTextContentExtractor(val container: PsiElement, containerIsUnknown: Boolean): PsiRecursiveElementWalkingVisitor() {
    val result: MutableMap<PsiElement, TextContent> = mutableMapOf()
    private val group = mutableListOf<PsiElement>()
    private val markupIndices: MutableSet<Int> = mutableSetOf()
    private val noContentIndices: MutableSet<Int> = mutableSetOf()
    private val inlineTags: MutableSet<XmlTag> = mutableSetOf()
    private var hasUnknownBefore: Boolean = containerIsUnknown
    
    override fun visitElement(element: PsiElement) {
      if (element is XmlTag) {
        val kind = getKind(element)
        // Block and unknown tags close the current group and are not descended into; their text is
        // extracted when they act as containers themselves.
        if (kind != TagKind.INLINE) {
          val isUnknown = kind == TagKind.UNKNOWN
          completeGroup(hasUnknownAfter = isUnknown)
          hasUnknownBefore = isUnknown
          return
        }
        // Example: with two tokens already grouped, an opening inline tag records boundary 2. If
        // it wraps one token, elementFinished then records 3.
        val lastGroupIndex = group.size
        inlineTags.add(element)
        markupIndices.add(lastGroupIndex)
        if (hasNoContent(element)) {
          noContentIndices.add(lastGroupIndex)
        }
      }
      // Template-language elements and entity references break the text, so the group ends with an
      // unknown edge and the next starts with one.
      if (element is OuterLanguageElement || element is XmlEntityRef) {
        completeGroup(hasUnknownAfter = true)
        hasUnknownBefore = true
      }
      if (isText(element)) {
        group.add(element)
      }
      super.visitElement(element)
    }
    
    /**
     * Runs after the tag's children are visited, so group.size is then the position just past the
     * tag's text.
     */
    override fun elementFinished(element: PsiElement?) {
      super.elementFinished(element)
      if (element in inlineTags) {
        markupIndices.add(group.size)
      }
    }
    
    /**
     * The whole container as one PLAIN_TEXT fragment; each token's piece is cut from it by offsets
     * relative to the container start.
     */
    private val containerContent: TextContent by lazy {
      TextContent.psiFragment(TextDomain.PLAIN_TEXT, container)
    }
    
    fun completeGroup(hasUnknownAfter: Boolean) {
      val containerStart = container.textRange.startOffset
      
      val components = ArrayList<TextContent>(group.size)
      for ((index, element) in group.withIndex()) {
        // Example: container starting at 100 and token at 120..125 gives range 20..25.
        var component = containerContent.extractRange(element.textRange.shiftLeft(containerStart))
        
        if (index !in noContentIndices) {
          if (index in markupIndices) {
            // A zero-length exclusion at the start records a tag boundary without removing any
            // characters; the next check does the same at the end.
            component = component.excludeRanges(listOf(Exclusion(0, 0, false)))
          }
          if (index + 1 in markupIndices) {
            component = component.excludeRanges(listOf(Exclusion(component.length, component.length, false)))
          }
          components.add(component)
        }
      }
      // join yields null when there is nothing to join, so an empty group adds no entries.
      var content = TextContent.join(components)
      if (content != null) {
        // Markers at offset 0 and at the end keep the edges from being taken as the real start or
        // end of the text.
        if (hasUnknownBefore) content = content.markUnknown(TextRange.from(0, 0))
        if (hasUnknownAfter) content = content.markUnknown(TextRange.from(content.length, 0))
        // Indent removal may also yield null, hence the second check.
        content = content.removeIndents(setOf(' ', '\t')).nbspToSpace()
        if (content != null) {
          // All tokens of the group share the same content object.
          for (element in group) {
            result[element] = content
          }
        }
      }
      
      // Cleared even when no content was built, so tokens and positions never carry over into the
      // next group.
      group.clear()
      markupIndices.clear()
      noContentIndices.clear()
    }
  }
  
  
  companion object {
    /**
     * title holds prose on any tag.
     */
    private val ALWAYS_PLAIN_TEXT_ATTRIBUTES: Set<String> = setOf(
      "title",
    )
    /**
     * These names count as prose only on the listed tags, e.g. alt only on img.
     */
    private val CONDITIONAL_PLAIN_TEXT_ATTRIBUTES: Map<String, Set<String>> = mapOf(
      "alt" to setOf("img"),
      "value" to setOf("var"),
    )
    
    /**
     * Unknown tags count as containers too, since only INLINE is excluded.
     */
    private fun isContainerElement(it: PsiElement) =
      it is XmlDocument || (it is XmlTag && getKind(it) != TagKind.INLINE)
    
    private fun canContainPlainText(attribute: XmlAttribute): Boolean {
      val name = attribute.name
      if (name in ALWAYS_PLAIN_TEXT_ATTRIBUTES) return true
      val tag = attribute.parent as? XmlTag
      // An attribute name that is not listed gets an empty set and so returns false.
      return tag != null && CONDITIONAL_PLAIN_TEXT_ATTRIBUTES.getOrDefault(name, setOf()).contains(tag.name)
    }
    
    private val TEXT_TOKEN_TYPES: Set<IElementType> = setOf(
      XmlTokenType.XML_WHITE_SPACE,
      TokenType.WHITE_SPACE,
      XmlTokenType.XML_CHAR_ENTITY_REF,
      XmlTokenType.XML_DATA_CHARACTERS,
    )
    
    /**
     * A token counts as text when it is whitespace, data or a character entity, and its parent is
     * XmlText, a CDATA section inside XmlText, or the document itself.
     */
    private fun isText(element: PsiElement): Boolean {
      val parent = element.parent ?: return false
      val parentIsXmlText = parent is XmlText
      val parentIsCData = PsiUtilCore.getElementType(parent) == XmlElementType.XML_CDATA && parent.parent is XmlText
      val parentIsXmlDocument = parent is XmlDocument
      return (parentIsXmlText || parentIsCData || parentIsXmlDocument) && PsiUtilCore.getElementType(element) in TEXT_TOKEN_TYPES
    }
    
    private enum class TagKind { BLOCK, INLINE, UNKNOWN }
    
    private val NON_TEXT_TAGS = setOf(
      "code",
      "code-block",
      "contribute-url",
      "include",
      "path",
      "pre",
      "video",
      "web-file-name",
    )
    
    private val BLOCK_TAGS: Set<String> = setOf(
      "anchor",
      "available-only-for",
      "card-summary",
      "cards",
      "category",
      "chapter",
      "compare",
      "def",
      "deflist",
      "description",
      "group",
      "if",
      "img",
      "li",
      "link-summary",
      "links",
      "list",
      "misc",
      "no-index",
      "note",
      "p",
      "primary",
      "procedure",
      "res",
      "seealso",
      "secondary",
      "section-starting-page",
      "show-structure",
      "snippet",
      "spotlight",
      "step",
      "tab",
      "table",
      "tabs",
      "td",
      "td",
      "tip",
      "title",
      "tldr",
      "topic",
      "use-bundle",
      "var",
      "warning",
      "web-summary",
    )
    
    private val INLINE_TAGS: Set<String> = setOf(
      "a",
      "b",
      "emphasis",
      "format",
      "help-id",
      "highlight",
      "i",
      "property",
      "s",
      "sub",
      "sup",
      "tooltip",
      "u",
      "value",
      "control",
      "ui-path",
      "shortcut",
    )
    
    /**
     * NON_TEXT_TAGS is checked first, so such a name is UNKNOWN even if also listed as block.
     * Unlisted names are UNKNOWN as well.
     */
    private fun getKind(tag: XmlTag): TagKind {
      val name = tag.name
      return when {
        name in NON_TEXT_TAGS -> TagKind.UNKNOWN
        name in BLOCK_TAGS -> TagKind.BLOCK
        name in INLINE_TAGS -> TagKind.INLINE
        else -> TagKind.UNKNOWN
      }
    }
    
    /**
     * A self-closing tag has no start-tag end token, so the finder returns null. For an open-close
     * pair, an end tag right after the start tag's end means it is empty.
     */
    private fun hasNoContent(tag: XmlTag): Boolean {
      val startTagEnd = XmlChildRole.START_TAG_END_FINDER.findChild(tag.node)
      return startTagEnd == null || startTagEnd.treeNext?.elementType == XmlTokenType.XML_END_TAG_START
    }
  }
}
