/*
 * Flags a topic XML file whose root tag lacks an id, or whose id differs from the name
 * Utils.getBaseFileName returns for the file, and offers SetIdToMatchContainingFileName as the
 * fix. Files that fail isOurFile get an empty visitor, and every other file is checked once, in
 * visitFile.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlFile
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.isOurFile

class MissingTopicIdInspection : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        if (!session.file.isOurFile()) return XmlElementVisitor.EMPTY_VISITOR

        return object : PsiElementVisitor() {
            override fun visitFile(file: PsiFile) {
                if (file !is XmlFile) return
                val rootTag = file.rootTag ?: return

                if (rootTag.name != "topic") return

                val baseFileName = Utils.getBaseFileName(file.name)
                val idAttribute = rootTag.getAttribute("id")
                // When the attribute is absent, the fix gets the root tag, so it adds an id;
                // otherwise it gets the attribute and rewrites its value. With a base name of
                // intro and id="start", the message is filled with start and intro, and the fix
                // sets intro.
                if (idAttribute == null) {
                    holder.registerProblem(
                        file,
                        StardustBundle.message("inspection.missing.topic.id"),
                        SetIdToMatchContainingFileName(baseFileName, rootTag)
                    )
                } else if (idAttribute.value != baseFileName) {
                    holder.registerProblem(
                        file,
                        StardustBundle.message(
                            "inspection.topic.id.and.filename.mismatch",
                            idAttribute.value,
                            baseFileName
                        ),
                        SetIdToMatchContainingFileName(baseFileName, idAttribute)
                    )
                }
            }
        }
    }

}
