/*
 * Reports snippet tags whose id is referenced at most once and highlights only the tag name. The
 * fix depends on the containing topic: a library topic gets the snippet removed, and any other
 * topic gets it unwrapped.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.xml.XmlTag
import stardust.project.content.article.model.Article
import stardust.util.StardustBundle

class TopicContentSnippetUnused : StardustXmlInspectionBase() {

    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean): XmlElementVisitor {
        return object : XmlElementVisitor() {

            override fun visitXmlTag(tag: XmlTag) {
                if (tag.name != "snippet") return
                // Tags in files without an article proxy are skipped, since the proxy is needed to
                // choose the fix.
                val topic = Article.getArticleProxy(tag.getContainingFile()) ?: return
                if (!isUnusedSnippet(tag)) return
                holder.registerProblem(tag,
                        TextRange(1, tag.name.length + 1),
                        StardustBundle.message("inspection.content.snippet.is.never.included"),
                        if (topic.isLibrary) {
                            RemoveUnusedSnippet(tag)
                        } else {
                            UnwrapUnusedSnippet(tag)
                        }
                )
            }
        }
    }

}

internal fun isUnusedSnippet(snippetTag: XmlTag): Boolean {
    // A snippet with no id value element cannot be referenced, so it counts as unused.
    val attrValue = snippetTag.getAttribute("id")?.valueElement ?: return true
    var counter = 0
    for (reference in ReferencesSearch.search(attrValue).allowParallelProcessing()) {
        // Zero or one reference returns true; the second reference stops the search at once and
        // returns false.
        if (++counter > 1) {
            return false
        }
    }
    return true
}
