package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.writerside.intentions.AddTopicToInstanceQuickFix
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.util.StardustBundle

/**
 * Reports a topic that the current instance's table of contents does not hold, so that instance's
 * output leaves it out. Library topics belong to no table of contents and are not reported.
 */
class TopicNotInCurrentInstanceInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
        override fun visitFile(file: PsiFile) {
            if (!file.isWritersideTopicFile()) return
            val topic = Article.getArticleProxy(file)?.takeUnless { it.isLibrary } ?: return
            val solution = HelpSolution.getInstance(file.project)
            val instance = solution.currentProduct ?: return
            if (instance.hasDescendantTocFor(topic.id)) return
            // Switching is offered only when some other instance holds the topic.
            val switchFix = SwitchInstanceQuickFix(topic, solution).takeIf { it.instancesWithTopic.isNotEmpty() }
            holder.registerProblem(
                file,
                StardustBundle.message("inspection.content.topic.not.in.current.instance.message", instance.name, instance.id.stringValue),
                *listOfNotNull(switchFix, AddTopicToInstanceQuickFix(topic, instance)).toTypedArray()
            )
        }
    }
}
