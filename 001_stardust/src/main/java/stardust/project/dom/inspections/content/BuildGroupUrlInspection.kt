/*
 * Reports path attributes of instance tags in build-groups XML whose value does not begin with a
 * slash. The file type is decided once per file, and any other file gets the empty visitor, so
 * none of its tags are visited.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import stardust.util.isBuildGroupsXml
import stardust.util.StardustBundle

class BuildGroupUrlInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        val file = session.file
        val isBuildGroupsXml = file.isBuildGroupsXml()
        if (!isBuildGroupsXml) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                // Tags are matched by exact name, and tags without a path attribute or value are
                // skipped.
                if (tag.name != "instance") return

                val attribute = tag.getAttribute("path") ?: return
                val value = attribute.value ?: return
                // path="docs" is flagged and "/docs" passes. An empty value is also flagged, since
                // "" does not start with "/".
                if (!value.startsWith("/")) {
                    holder.registerProblem(attribute,
                        StardustBundle.message("inspection.content.build.instance.url.should.start.with.slash")
                    )
                }
            }
        }
    }
}
