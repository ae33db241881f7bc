/*
 * Quick fix that removes an anchor from an XML link, either by deleting an anchor attribute
 * outright or by cutting the anchor off the end of an href value. The caller supplies the anchor
 * name, which is used only for the displayed label, and a text range inside the attribute value
 * element that marks where the anchor starts.
 */
package com.intellij.writerside.inspections

import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.PsiUpdateModCommandQuickFix
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import stardust.util.StardustBundle

internal class DeleteAnchorQuickFix(
    private val anchorName: String,
    private val rangeInElement: TextRange,
) : PsiUpdateModCommandQuickFix() {

    override fun getFamilyName(): String = StardustBundle.message(
        "quickfix.overridden.anchor.in.xml.link.delete.anchor.family.name",
    )

    override fun getName(): String = StardustBundle.message("quickfix.overridden.anchor.in.xml.link.delete.anchor", anchorName)

    override fun applyFix(project: Project, element: PsiElement, updater: ModPsiUpdater) {
        if (element !is XmlAttributeValue) return
        val attribute = element.parent as? XmlAttribute ?: return
        // Any other attribute name falls through the when and leaves the file unchanged.
        when (attribute.name) {
            "anchor" -> attribute.delete()
            "href" -> {
                // rangeInElement is measured against element.text, which begins with the opening
                // quote, and stepping back one lands on the character before the anchor. For text
                // "page.md#sec" with its quotes, the range starts at 9, anchorStartOffset is 8,
                // and substring(1, 8) gives page.md.
                val anchorStartOffset = rangeInElement.startOffset - 1
                val oldValue = element.text

                // An offset of 1 or less means only the quote comes before the anchor, so the
                // whole href attribute is deleted instead of being left empty.
                if (oldValue.isNotEmpty() && anchorStartOffset > 1) {
                    val value = oldValue.substring(1, anchorStartOffset)
                    val replacement = XmlElementFactory.getInstance(project).createXmlAttribute("href", value)
                    attribute.replace(replacement)
                } else {
                    attribute.delete()
                }
            }
        }
    }
}
