package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import nebula.util.TokenFilter
import stardust.project.HelpSolution
import stardust.util.StardustBundle.message
import stardust.util.isOurFile

/**
 * Checks that the current XML tag's `instance` attribute intersects the `instance` attribute of every parent
 * that also has one. Otherwise, the parent's instance filter shadows the current tag's instance filter.
 *
 * Quick fixes navigate to the parent's `instance` attribute or extend the parent's instance filter
 * with the current tag's one.
 */
class ContentShadowedByAncestors : LocalInspectionTool() {
  override fun buildVisitor(
    holder: ProblemsHolder,
    isOnTheFly: Boolean,
    session: LocalInspectionToolSession
  ): PsiElementVisitor {
    // The session file decides once whether any tag in it is checked; files that aren't ours get a
    // visitor that does nothing.
    val file = session.file
    if (!file.isOurFile()) {
      return PsiElementVisitor.EMPTY_VISITOR
    }

    val helpSolution = HelpSolution.getInstance(holder.project)
    val currentProductProfile = helpSolution.currentProduct
    val helpModule = currentProductProfile?.helpModule
    // Any link in this chain may be null, so the alias context handed to TokenFilter.from can be
    // null when no product or help module is set.
    val aliasContext = helpModule?.aliasContext

    return object : XmlElementVisitor() {
      /**
       * 1. Find the `instance` attribute of the current tag
       * 2. If no `instance` attribute found, return
       * 3. Go through parent tags
       * 4. If a parent tag has an `instance` attribute
       *    1. If the intersection between the parent's instance and the current tag's instance is empty,
       *       register a problem.
       */
      override fun visitXmlTag(tag: XmlTag) {
        val instanceAttribute = tag.getAttribute("instance") ?: return
        val thisInstanceFilter = TokenFilter.from(instanceAttribute.value, aliasContext)
        // A filter that matches everything can't be shadowed, so the parent walk is skipped.
        if (thisInstanceFilter.isAll) {
          return
        }

        // Every ancestor with an instance attribute is checked, not just the nearest, so one tag
        // can get one problem per disjoint ancestor.
        var currentParent = tag.parentTag
        while (currentParent != null) {
          // Reads the attribute again on each call because the quick fix needs the attribute
          // itself, while the chain below only keeps its parsed filter.
          fun getParentInstanceAttribute() = currentParent!!.getAttribute("instance")

          getParentInstanceAttribute()
            ?.let { TokenFilter.from(it.value, aliasContext) }
            ?.let { parentInstanceFilter ->
              if (!parentInstanceFilter.isAll && !parentInstanceFilter.intersects(thisInstanceFilter)) {
                holder.registerProblem(
                  instanceAttribute.valueElement!!,
                  message("inspection.content.instance.filter.shadowed.by.parent"),
                  JumpToShadowingFilter(getParentInstanceAttribute()!!),
                  FixShadowingFilter(currentParent!!, parentInstanceFilter, thisInstanceFilter)
                )
              }
            }
          // Moves up after the check, so the loop ends at the root tag, whose parentTag is null.
          currentParent = currentParent.parentTag
        }
      }

      inner class JumpToShadowingFilter(val shadowingInstanceAttribute: XmlAttribute) : LocalQuickFix {
        override fun getFamilyName() = name

        override fun getName() = message("inspection.content.instance.filter.shadowed.by.parent.jump")

        override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
          val valueElement = shadowingInstanceAttribute.valueElement
          val offset =
            if (valueElement != null) {
              // The +1 skips the opening quote so the caret lands on the first character of the
              // value.
              valueElement.textOffset + 1
            } else {
              // Falls back to the attribute start when it has no value element.
              shadowingInstanceAttribute.textOffset
            }
          OpenFileDescriptor(
            project,
            shadowingInstanceAttribute.containingFile.originalFile.virtualFile,
            offset
          ).navigate(true)
        }
      }

      inner class FixShadowingFilter(
        val shadowingTag: XmlTag,
        val shadowingFilter: TokenFilter,
        val thisFilter: TokenFilter
      ) : LocalQuickFix {
        override fun getFamilyName() = name

        override fun getName() = message("inspection.content.instance.filter.shadowed.by.parent.fix")

        override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
          // Overwrites the parent's instance attribute with its filter extended by this tag's,
          // written in sorted token order.
          shadowingTag.setAttribute("instance", shadowingFilter.extendWith(thisFilter).toStringSorted())
        }
      }
    }
  }
}
