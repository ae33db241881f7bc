/*
 * Represents an element id declared in a Writerside XML file as a symbol tied to a file and a text
 * range. fromXmlElement finds the value token of an id attribute, starting from a token, attribute
 * value, attribute or tag. It builds the symbol from that token's file and range. createPointer
 * tracks the range with a smart file-range pointer, and WritersideXmlIdPointer.dereference
 * rebuilds the symbol from it after edits while keeping the original text.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Pointer
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken

class WritersideXmlIdSymbol(file: PsiFile, range: TextRange, text: String) : WritersideIdSymbol(file, range, text) {
    override fun createPointer(): Pointer<out WritersideXmlIdSymbol> = WritersideXmlIdPointer(
        SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range),
        text
    )

    override fun hashCode(): Int {
        // The virtual file is hashed rather than the PSI file, and a file without one contributes
        // 0 before range and text are folded in with the multiplier 31.
        var result = file.virtualFile?.hashCode() ?: 0
        result = 31 * result + range.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    class WritersideXmlIdPointer(
        private val base: SmartPsiFileRange,
        private val text: @NlsSafe String,
    ) : Pointer<WritersideXmlIdSymbol> {
        /**
         * Gives null once the file or the tracked range can no longer be resolved; the stored text
         * is reused rather than reread from the document.
         */
        override fun dereference(): WritersideXmlIdSymbol? {
            val file = base.containingFile ?: return null
            val range = base.range ?: return null

            return WritersideXmlIdSymbol(file, TextRange.create(range), text)
        }
    }

    companion object {
        /**
         * A bare XmlToken is accepted without checking its attribute, while the other element
         * kinds lead to a token only through an attribute named id; name, when given, replaces the
         * token text.
         */
        @JvmStatic
        fun fromXmlElement(element: XmlElement, name: String? = null): WritersideXmlIdSymbol? =
            when (element) {
                is XmlToken -> element
                is XmlAttributeValue -> {
                    // An attribute value whose parent is not an XmlAttribute gives no symbol.
                    val attribute = element.parent as? XmlAttribute
                    val attributeName = attribute?.name
                    if (attributeName == "id") element.getToken() else null
                }
                is XmlAttribute -> {
                    val attributeName = element.name
                    if (attributeName == "id") element.valueElement?.getToken() else null
                }
                is XmlTag -> {
                    // A tag without an id attribute, or whose id has no value element, gives null.
                    element.getAttribute("id")?.valueElement?.getToken()
                }
                else -> null
            }?.let { token ->
                WritersideXmlIdSymbol(token.containingFile, token.textRange, name ?: token.text)
            }

        // The value token follows the opening quote token
        private fun XmlAttributeValue.getToken(): XmlToken? =
            PsiTreeUtil.getChildrenOfTypeAsList(this, XmlToken::class.java).getOrNull(1)
    }
}
