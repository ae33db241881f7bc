/*
 * Reports unresolved references in XML attribute values of the plug-in's files. Values are skipped
 * inside excluded content, under a tag marked nullable="true", and where the value already carries a
 * StardustContentReference or a Writerside symbol reference. Because shouldCheckResolveProblems
 * returns false, the base class does not run its own resolve check. The explicit checkResolveProblems call at the end is therefore
 * the only path for these errors, and it runs only after every filter passes.
 */
package stardust.project.dom.inspections.content

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.GenericDomValue
import com.intellij.util.xml.highlighting.BasicDomElementsInspection
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import com.intellij.writerside.navigation.model.WritersidePsiSymbolReference
import com.intellij.writerside.util.getSymbolReferencesOfType
import stardust.project.navigation.isExcludedContent
import stardust.project.navigation.StardustContentReference
import stardust.util.PsiRefUtil

class AttributeValueVerifier : BasicDomElementsInspection<DomElement>(DomElement::class.java) {
    override fun shouldCheckResolveProblems(value: GenericDomValue<*>?): Boolean {
        return false
    }

    override fun checkDomElement(
        element: DomElement,
        holder: DomElementAnnotationHolder,
        helper: DomHighlightingHelper
    ) {
        if (element !is GenericAttributeValue<*>) return

        val xmlElement = element.xmlElement ?: return

        // The PsiRefUtil.OUR_FILE pattern limits the check to files it accepts.
        val isValidTopicFile = PsiRefUtil.OUR_FILE.accepts(xmlElement.containingFile)
        if (!isValidTopicFile) return

        val parentXmlTag = element.parent.xmlTag ?: return
        if (parentXmlTag.isExcludedContent()) return
        // Only the exact value "true" on the parent tag suppresses the check, so "TRUE" or "yes"
        // do not.
        if ("true" == parentXmlTag.getAttributeValue("nullable")) return

        val xmlAttributeValue = element.xmlAttributeValue ?: return
        val references = xmlAttributeValue.references

        // One StardustContentReference among the value's references, or a Writerside symbol reference
        // (a code-block src is one), suppresses resolve checking for all of that value's references:
        // the unresolved-reference inspection checks those.
        val hasContentReference = references.any {
            it is StardustContentReference
        } || xmlAttributeValue.getSymbolReferencesOfType<WritersidePsiSymbolReference>().isNotEmpty()

        if (hasContentReference) return

        helper.checkResolveProblems(element, holder);
    }
}
