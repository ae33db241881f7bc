/*
 * Editor-only refactoring action that returns a `MoveSnippetHandler` when the data context's PSI
 * element is an XmlTag whose `name` attribute is `snippet`. In unit-test mode it passes the topic
 * given to `setTarget` on to the handler, so `setTarget` must run first.
 */
package stardust.project.refactor

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.actions.BaseRefactoringAction
import org.jetbrains.annotations.TestOnly

class MoveSnippetRefactorAction : BaseRefactoringAction() {

    private lateinit var testOnlyTargetTopic: String

    @TestOnly
    fun setTarget(newTarget: String) {
        testOnlyTargetTopic = newTarget
    }

    override fun isAvailableInEditorOnly(): Boolean = true
    override fun getHandler(dataContext: DataContext): RefactoringActionHandler? {

        // With no PSI element in the context, no handler is returned and the action does nothing.
        val elements = arrayOf(LangDataKeys.PSI_ELEMENT.getData(dataContext) ?: return null)
        if (!isEnabledOnElements(elements)) return null
        return MoveSnippetHandler().also { handler ->
            if (ApplicationManager.getApplication().isUnitTestMode) handler.setTarget(testOnlyTargetTopic)
        }
    }


    /**
     * Only the first XmlTag is checked, and it is matched by its `name` attribute value, not by
     * its tag name; with no tag the result is false.
     */
    override fun isEnabledOnElements(elements: Array<PsiElement>): Boolean =
        elements.filterIsInstance<XmlTag>().firstOrNull()?.let { it.getAttributeValue("name") == "snippet" } ?: false


}
