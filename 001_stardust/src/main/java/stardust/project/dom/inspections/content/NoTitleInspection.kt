package stardust.project.dom.inspections.content

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.CaretModel
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement

/**
 * Navigation runs first so the caret belongs to the opened editor, then it lands just past the
 * element's last character.
 */
fun PsiElement.navigateToEnd(caretModel: CaretModel?) {
    if (this is Navigatable) navigate(true)
    caretModel?.moveToOffset(textOffset + textLength)
}

/**
 * Runs the change as a single undoable write command that can also be undone from other files.
 */
fun PsiElement.doChanges(change: PsiElement.() -> Unit) {
    WriteCommandAction.writeCommandAction(project).withGlobalUndo().run<Throwable> {
        change()
    }
}
