/*
 * Deletes a tag but keeps the used snippets nested in it. Inside one write action, copies of them
 * are added to the parent just before the tag, in document order, and then the tag is deleted.
 * isUnusedSnippet decides what counts as used.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

internal class RemoveUnusedSnippet(private val tag: XmlTag) : LocalQuickFix {
    override fun getName(): String {
        return StardustBundle.message("inspection.fix.remove.unused.snippet")
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // A tag with no parent tag is left as it is.
        val parentTag = tag.parentTag ?: return
        ApplicationManager.getApplication().runWriteAction {
            val snippetsToKeep = findUsedDescendantSnippets(tag)
            for (snippetToKeep in snippetsToKeep) {
                parentTag.addBefore(snippetToKeep.copy(), tag)
            }
            tag.delete()
        }
    }

    private fun findUsedDescendantSnippets(tag: XmlTag): List<XmlTag> {
        val result: MutableList<XmlTag> = ArrayList()
        for (subTag in tag.subTags) {
            // A used snippet is taken whole and not searched further, so any snippets inside it
            // come along in its copy.
            if (subTag.name == "snippet" && !isUnusedSnippet(subTag)) {
                result.add(subTag)
            } else {
                result.addAll(findUsedDescendantSnippets(subTag))
            }
        }
        return result.toList()
    }
}
