/*
 * Offers a quick fix when the caret is on an XML token or a Markdown element whose text holds a
 * %name% pair, and escapes every such pair with the &percnt; entity. isAvailable and invoke each
 * look up the element at the caret offset on their own. invoke then swaps the element's whole text
 * range in the document for the rewritten text, inside a write action.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.elementType
import com.intellij.psi.xml.XmlToken
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import org.intellij.plugins.markdown.lang.MarkdownElementType
import stardust.util.StardustBundle

class UnresolvedVariableQuickFixEscape : IntentionAction {
    private val variableMarker = "%"

    /**
     * Matches a marker, then any run of characters other than space or the marker, then a marker,
     * with the run as group 1. For example, "%a b%" does not match because of the space, while
     * "%%" matches with an empty name.
     */
    private val variablePattern = Regex("""$variableMarker([^ $variableMarker]*)$variableMarker""")

    private val escapedMarker = "&percnt;"

    /**
     * $1 keeps the captured name, so "%product%" becomes "&percnt;product&percnt;".
     */
    private val escapedPattern = "$escapedMarker\$1$escapedMarker"

    override fun getText() = StardustBundle.message("inspection.fix.escape.unresolved.variable")

    override fun getFamilyName() = text

    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
        val element = file.findElementAt(editor.caretModel.offset) ?: return false
        val elementText = element.text ?: return false
        val elementType = element.elementType

        // Both tests must hold: the text must contain a pair, and the element must be an XmlToken
        // or have a Markdown element type.
        return variablePattern.containsMatchIn(elementText)
                && (element is XmlToken || elementType is MarkdownElementType)
    }

    override fun startInWriteAction() = true

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val varElement = file.findElementAt(editor.caretModel.offset) ?: return
        // The offsets are read before the edit, so the insert lands at the element's old start.
        val varElementStart = varElement.startOffset
        val varElementEnd = varElement.endOffset

        val document = PsiDocumentManager.getInstance(project).getDocument(varElement.containingFile) ?: return

        ApplicationManager.getApplication().runWriteAction {
            // Deleting and then inserting at the same start replaces the element's text in place;
            // text outside the pairs is kept as it was.
            document.deleteString(varElementStart, varElementEnd)
            document.insertString(
                varElementStart,
                varElement.text.replace(variablePattern, escapedPattern)
            )
        }
    }
}
