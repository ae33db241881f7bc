/*
 * Reports filter attributes in matching XML files whose negation marks are misplaced or that list
 * an explicit empty token, and offers a quick fix for each. The visitor sends "use-filter" and
 * "instance" values through the negation check only, while "filter" values get both the negation
 * and the empty-token checks. Each check parses the value with TokenFilterParser and registers a
 * problem on the whole attribute. The two fixes parse the attribute's current value again when
 * applied and write a rebuilt value back, so they do not rely on the parse done at inspection
 * time.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import nebula.util.TokenFilterParser
import nebula.util.Utils
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle

class InvalidFilterInspection : StardustXmlInspectionBase() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        // Files rejected by the pattern get the empty visitor, so none of their attributes are
        // parsed.
        return if (PsiRefUtil.OUR_FILE_INCLUDING_MARKDOWN_FILE.accepts(session.file)) ourVisitor(holder, session, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
    }

    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean): XmlElementVisitor = object : XmlElementVisitor() {
        override fun visitXmlAttribute(attribute: XmlAttribute) {
            when (attribute.name) {
                "use-filter", "instance" -> validate(attribute)

                "filter" -> validateFilter(attribute)
            }
        }

        // A result passed in is reused, which saves parsing a "filter" value twice.
        private fun validate(attribute: XmlAttribute, existingFilter: TokenFilterParser.ParseResult? = null) {
            // A missing or unparseable value ends the check without a report.
            val parsedFilter = existingFilter
                               ?: attribute.value?.let { TokenFilterParser.parse(it) }
                               ?: return
            reportMisplacedNegation(attribute, parsedFilter)
        }

        private fun validateFilter(attribute: XmlAttribute) {
            val value = attribute.value ?: return
            val result = TokenFilterParser.parse(value) ?: return
            validate(attribute, result)
            // This runs after the negation check, so one attribute can carry both problems.
            reportExplicitEmptyToken(attribute, result)
        }

        // Example: isNegated true, negationCount 1, first token not negated gives a report, and so
        // does negationCount 2 with any tokens.
        private fun reportMisplacedNegation(attribute: XmlAttribute, parsedFilter: TokenFilterParser.ParseResult) {
            // A negated filter must carry a single negation, placed on its first token
            if (parsedFilter.isNegated && (parsedFilter.negationCount > 1 || (parsedFilter.tokens.isNotEmpty() && !parsedFilter.tokens[0].isNegated))) {
                val description = StardustBundle.message("inspection.misplaced.negation.in.filter")
                holder.registerProblem(attribute, description, NormalizeNegationQuickFix())
            }
        }

        private fun reportExplicitEmptyToken(attribute: XmlAttribute, parsedFilter: TokenFilterParser.ParseResult) {
            if (parsedFilter.tokens.any { it.isEmptyToken }) {
                val description = StardustBundle.message("inspection.explicit.empty.in.filter")
                holder.registerProblem(attribute, description, RemoveEmptyQuickFix())
            }
        }
    }

    class RemoveEmptyQuickFix : LocalQuickFix {
        override fun getFamilyName(): String = StardustBundle.message("inspection.fix.remove.explicit.empty.from.filter")

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            // The fix returns if the element is no longer an attribute or its value no longer
            // parses.
            val attribute = descriptor.psiElement as? XmlAttribute ?: return
            val value = attribute.value ?: return
            val parsedFilter = TokenFilterParser.parse(value) ?: return
            val nonEmptyTokens = parsedFilter.tokens.filterNot { it.isEmptyToken }
            // If only empty tokens remain, the attribute is deleted instead of being left with an
            // empty value.
            if (nonEmptyTokens.isEmpty()) {
                attribute.delete()
            } else {
                // Example: a negated filter whose only negated token was the empty one gets the
                // negation back as a prefix, so the filter's sense is kept.
                val addNegation = parsedFilter.isNegated && nonEmptyTokens.none { it.isNegated }
                val prefix = if (addNegation) Utils.NEGATION else ""
                attribute.value = prefix + nonEmptyTokens.joinToString(Utils.LIST_SEPARATOR_DEFAULT) { if (it.isNegated) "!" + it.name else it.name }
            }
        }
    }

    class NormalizeNegationQuickFix : LocalQuickFix {
        override fun getFamilyName(): String = StardustBundle.message("inspection.fix.normalize.negations.marks")

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val attribute = descriptor.psiElement as? XmlAttribute ?: return
            val value = attribute.value ?: return
            val parsedFilter = TokenFilterParser.parse(value) ?: return
            // The rebuilt value carries at most one negation, as a prefix, and every token is
            // written by name alone, so per-token marks are dropped.
            val prefix = if (parsedFilter.isNegated) Utils.NEGATION else ""
            with(parsedFilter.tokens) {
                val attrValue = prefix + joinToString(Utils.LIST_SEPARATOR_DEFAULT) { it.name }
                attribute.setValue(attrValue)
            }
        }
    }
}
