/*
 * Supplies symbol references for element ids named in Writerside XML link and include tags.
 * getReferences picks a ReferenceData for each tag, naming the attribute that gives the target
 * file and the attribute that carries the id. It then runs toReferences inside the project's
 * Nebula solution wrapper. toReferences reads the file attribute value and skips external links.
 * It collects references from an inline anchor in that value (only for a) and from the id
 * attribute through getReferencesFromAttribute. Every reference range is relative to the start of
 * the tag, and no search requests are provided.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula
import nebula.util.Utils
import nebula.util.extractTokenElement
import nebula.util.parseElementReferenceText
import stardust.util.interpolateForArticleElement

class WritersideXmlIdReferenceProvider : PsiSymbolReferenceProvider {
    override fun getReferences(element: PsiExternalReferenceHost, hints: PsiSymbolReferenceHints): Collection<PsiSymbolReference> {
        val project = element.project

        // Only XmlTag hosts can carry these references; any other host yields an empty list.
        if (element !is XmlTag) return emptyList()

        // For a, the file comes from href and falls back to the current file's name, so an anchor
        // without href still points into this file; include has no fallback and never parses
        // inline anchors.
        val referenceData = when (element.name) {
            "a" -> ReferenceData(
                fileAttributeName = "href",
                defaultFileName = element.containingFile.name,
                referenceAttributeName = "anchor",
                inlineAnchorAllowed = true,
            )
            "include" -> ReferenceData(
                fileAttributeName = "from",
                defaultFileName = null,
                referenceAttributeName = "element-id",
                inlineAnchorAllowed = false,
            )
            else -> return emptyList()
        }

        return project.withNebula { solution ->
            solution.toReferences(element, referenceData)
        }
    }

    private fun NebulaHelpSolutionWrapper.getReferencesFromAttribute(
        xmlTag: XmlTag,
        attributeName: String,
    ): List<WritersideIdSymbolReference> {

        // Every attribute with the matching name is taken, so duplicate attributes each give their
        // own reference.
        val items = PsiTreeUtil.getChildrenOfTypeAsList(xmlTag, XmlAttribute::class.java)
        return items
            .filter { it.name == attributeName }
            .mapNotNull { attribute ->
                val token = attribute.extractTokenElement() ?: return@mapNotNull null
                // Range relative to the tag
                val range = token.textRange.shiftLeft(xmlTag.textRange.startOffset)
                // The id is interpolated in the context of the tag; a null result drops this
                // attribute instead of failing the whole tag.
                val elementId = interpolateForArticleElement(
                    token.text,
                    xmlTag
                ) ?: return@mapNotNull null

                WritersideIdSymbolReference(xmlTag, range, elementId)
            }
    }

    private fun NebulaHelpSolutionWrapper.toReferences(
        xmlTag: XmlTag,
        referenceData: ReferenceData,
    ): List<WritersideIdSymbolReference> {
        // When the file attribute is missing the token is null, and null text is passed on to
        // interpolation.
        val fileAttributeToken = xmlTag.getAttribute(referenceData.fileAttributeName)?.extractTokenElement()
        val fileNameText = interpolateForArticleElement(fileAttributeToken?.text, xmlTag)

        // External links yield no references at all, not even from the anchor attribute.
        if (Utils.isExternalLink(fileNameText)) {
            return emptyList()
        }

        val references = mutableListOf<WritersideIdSymbolReference>()

        if (referenceData.inlineAnchorAllowed && fileNameText != null) {
            val referenceComponents = parseElementReferenceText(fileNameText)
            if (referenceComponents != null) {
                val fileName = referenceComponents.fileName ?: referenceData.defaultFileName
                // A value without a file part uses the default, which for a is the current file.
                if (fileName != null && fileAttributeToken != null) {
                    val elementId = referenceComponents.elementId
                    val elementIdRange = referenceComponents.elementIdRange
                    // Example: a tag at offset 100, a value token at offset 110 and an anchor
                    // range 5..9 inside the value give 115..119 in the file, then 15..19 relative
                    // to the tag.
                    if (elementId != null && elementIdRange != null) {
                        // Map the anchor range from the attribute value to the tag
                        val range = elementIdRange
                            .shiftRight(fileAttributeToken.textOffset)
                            .shiftLeft(xmlTag.textRange.startOffset)

                        references += WritersideIdSymbolReference(xmlTag, range, elementId)
                    }

                    // The anchor attribute is still scanned, so one tag may yield both an inline
                    // and an attribute reference; this runs only when the value parsed and a file
                    // name was found.
                    references += getReferencesFromAttribute(xmlTag, referenceData.referenceAttributeName)
                }
            }
        } else {
            // Reached when the file value is null or inline anchors are not allowed; include
            // without from has no file name and yields nothing.
            val fileName = fileNameText ?: referenceData.defaultFileName
            if (fileName != null) {
                references += getReferencesFromAttribute(xmlTag, referenceData.referenceAttributeName)
            }
        }

        return references
    }

    /**
     * No search requests are returned for any target.
     */
    override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> {
        return emptyList()
    }

    /**
     * Describes, for each tag kind, the file attribute, its fallback file name, the id attribute,
     * and whether the file value may hold an anchor.
     */
    private data class ReferenceData(
        val fileAttributeName: String,
        val defaultFileName: String?,
        val referenceAttributeName: String,
        val inlineAnchorAllowed: Boolean,
    )
}
