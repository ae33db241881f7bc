/*
 * Contract for editing one article property and exposing the element that holds it.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import java.util.function.Consumer

interface ArticlePropertyManipulator {
    fun delete()
    fun setValue(value: String)
    val psi: PsiElement?
    fun asStringConsumer(): Consumer<String?> {
        // Null or blank input deletes the property; anything else, such as "Intro", goes to
        // setValue.
        return Consumer { t: String? ->
            if (t.isNullOrBlank()) {
                this.delete()
            } else {
                this.setValue(t)
            }
        }
    }
}
