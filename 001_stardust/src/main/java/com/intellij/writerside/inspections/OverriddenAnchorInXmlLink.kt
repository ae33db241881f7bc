/*
 * Flags an anchor written into the href of an `a` or `card` tag when the same tag also has an
 * `anchor` attribute that resolves to an anchor reference. Only files passing `isOurFile` are
 * visited. For each such tag, the first `AAnchorReference` in the href value is compared against
 * the references found in every `anchor` attribute. When both exist, the href's anchor text range
 * is reported. `DeleteAnchorQuickFix` is offered with that range to remove it.
 */
package com.intellij.writerside.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import stardust.project.navigation.AAnchorReferenceProvider.AAnchorReference
import stardust.util.isOurFile
import stardust.util.StardustBundle

class OverriddenAnchorInXmlLink : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    val currentFile = session.file

    // Files that fail `isOurFile` get the empty visitor, so no tag in them is checked.
    if (!currentFile.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

    return object : XmlElementVisitor() {
      override fun visitXmlTag(tag: XmlTag) {
        if (tag.name in listOf("a", "card")) {
          val hrefAttribute = tag.getAttribute("href")
          val hrefElement = hrefAttribute?.valueElement

          // Only the first anchor reference in the href counts. A missing href, or one with no
          // anchor part, yields null and nothing is reported.
          val hrefAReference: AAnchorReference? = hrefElement
            ?.references
            ?.filterIsInstance<AAnchorReference>()
            ?.firstOrNull()

          if (hrefAReference != null) {

            // A tag whose `anchor` value resolves to no `AAnchorReference` produces no warning,
            // even when the attribute is present.
            val anchorAttributes = tag.attributes.filter { it.name == "anchor" }
            val anchorValueElements = anchorAttributes.mapNotNull { it.valueElement }
            val anchorReferences = anchorValueElements.flatMap { it.references.toList() }.filterIsInstance<AAnchorReference>()

            if (anchorReferences.isNotEmpty()) {
              holder.registerProblem( // Warning about unused anchor reference in href
                                      hrefAReference.element,
                                      hrefAReference.rangeInElement,
                                      StardustBundle.message("inspection.overridden.anchor.in.xml.link.message", hrefAReference.value),
                                      DeleteAnchorQuickFix(hrefAReference.value, hrefAReference.rangeInElement))
            }
          }
        }
        super.visitXmlTag(tag)
      }

    }
  }
}
