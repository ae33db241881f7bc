/*
 * Finds sibling tags in project XML files that differ only in their instance attribute, and offers
 * to merge each such set into one tag. The visitor starts at the root tag. At each level it
 * gathers the direct children whose names are in a fixed set, and it recurses into the other
 * children. Candidates are grouped by a normalized key, and every member of a group of two or more
 * gets a weak warning. Each warning carries a quick fix that builds a combined tag from the first
 * member, inserts it, then deletes the whole group in one write action.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import stardust.util.isOurFile

class CombinableElementsInspection : LocalInspectionTool() {

    /**
     * Only tags with these names are compared. The children of a matching tag are never searched
     * further.
     */
    private val combinableElementNames = setOf(
        "show-structure",
        "title",
        "web-file-name",
        "help-id",
        "card-summary",
        "link-summary",
        "web-summary",
        "var",
    )

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession):
            PsiElementVisitor = if (!session.file.isOurFile()) {
        PsiElementVisitor.EMPTY_VISITOR
    } else {
        object : XmlElementVisitor() {
            override fun visitFile(file: PsiFile) {
                if (file is XmlFile) {
                    // A file without a root tag reports nothing. Scanning starts at the root's
                    // children, so the root itself is never a candidate.
                    markCombinableElements(file.rootTag ?: return)
                }
            }

            /**
             * groupBy keeps tags in document order, so the quick fix's first tag is the earliest
             * one. For example, title tags with instance="a" and instance="b" and equal text share
             * a key, and both are flagged.
             */
            private fun markCombinableElements(tag: XmlTag) {
                getCombinableCandidates(tag)
                    .groupBy { getStringRepresentationWithoutFilters(it) }
                    .filter { it.value.size > 1 }
                    .values
                    .forEach { combinableElementGroup ->
                        for (combinableTag in combinableElementGroup) {
                            holder.registerProblem(
                                combinableTag,
                                StardustBundle.message("inspection.combinable.elements.message", combinableTag.name),
                                ProblemHighlightType.WEAK_WARNING,
                                CombineElementsQuickFix(combinableElementGroup)
                            )
                        }
                    }
            }

            /**
             * The recursion into non-matching children runs while this level is still being
             * collected, so deeper levels are reported first.
             */
            private fun getCombinableCandidates(tag: XmlTag): Set<XmlTag> {
                return buildSet {
                    for (subTag in tag.subTags) {
                        if (combinableElementNames.contains(subTag.name)) {
                            add(subTag)
                        } else {
                            markCombinableElements(subTag)
                        }
                    }
                }
            }
        }
    }

    /**
     * The key is the tag name, then every attribute except instance, sorted by name, then the
     * trimmed text. For example, <var for="b,a" instance="x" name="v">t</var> gives
     * "var:for=a,b:name=v:text=t".
     */
    private fun getStringRepresentationWithoutFilters(tag: XmlTag): String {
        val sb = StringBuilder(tag.name)
        for (attribute in tag.attributes.asList().sortedBy(XmlAttribute::getName)) {
            when (attribute.name) {
                "instance" -> {}
                "for" -> {
                    val valuesAlphabetical = attribute.getValue()?.split(",")?.sorted()?.joinToString(",") ?: ""
                    sb.append(":${attribute.name}=$valuesAlphabetical")
                }

                else -> {
                    sb.append(":${attribute.name}=${attribute.value}")
                }
            }
        }
        val tagText = if (tag.name == "help-id") {
            // Sorting the ";"-separated parts makes "b;a" and "a;b" equal. The parts themselves
            // are not trimmed.
            tag.value.text.trim().split(";").sorted().joinToString(";")
        } else {
            tag.value.text.trim()
        }
        sb.append(":text=$tagText")
        return sb.toString()
    }

    /**
     * The same group list is shared by the fix on every member, so applying it from any member
     * rewrites the whole group.
     */
    class CombineElementsQuickFix(val group: List<XmlTag>) : LocalQuickFix {

        override fun getName(): String = StardustBundle.message("inspection.combinable.elements.fix")

        override fun getFamilyName(): String = name

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val firstElementInGroup = group.first()
            val name = firstElementInGroup.name
            // The attributes can be taken from the first tag alone because the grouping key
            // already matched them across the group. Only the order inside "for" may differ
            // between members.
            val attributes = firstElementInGroup.attributes.filter { it.name != "instance" }
            val text = firstElementInGroup.value.text
            val instances = calculateCombinedInstances(group)
            val combinedTag = createCombinedTag(project, name, attributes, instances, text)
            // The combined tag is inserted before the deletions, so the first tag still has a
            // parent to anchor the insertion.
            ApplicationManager.getApplication().runWriteAction {
                addSiblingAfter(firstElementInGroup, combinedTag)
                group.forEach { it.delete() }
            }
        }

        /**
         * An empty result means the combined tag gets no instance attribute. For example, with
         * products a, b and c, the tags "a" and "!a" give {a} plus {b, c}, which covers every
         * product, so the result is empty.
         */
        private fun calculateCombinedInstances(tags: List<XmlTag>): Set<String> {
            val module = HelpSolution.moduleForPsiElement(tags.first())
            val allInstaceIds = module?.productList()?.map(ProductProfile::getUniqueId)?.toSet() ?: emptySet()
            val instancesFromTags = mutableSetOf<String>()
            for (tag in tags) {
                val instanceAttributeValue = tag.getAttributeValue("instance") ?: return emptySet() // a tag without an instance attribute applies to all instances, so the combined tag needs no instance attribute
                if (instanceAttributeValue.startsWith("!")) {
                    // "!a,b" adds every product id except a and b. With no module or no products,
                    // nothing is added.
                    val negativeInstanceIds = instanceAttributeValue.removePrefix("!").split(",").toSet()
                    val instanceIdsToAdd = allInstaceIds - negativeInstanceIds
                    instancesFromTags.addAll(instanceIdsToAdd)
                } else {
                    instancesFromTags.addAll(instanceAttributeValue.split(","))
                }
            }
            // If the collected instances cover every product in the module, the combined tag needs
            // no instance attribute; with no module or no products the collected instances are kept.
            return if (allInstaceIds.isNotEmpty() && allInstaceIds.all { it in instancesFromTags }) emptySet() else instancesFromTags
        }

        private fun createCombinedTag(
            project: Project,
            tagName: String,
            tagAttributes: List<XmlAttribute>,
            instances: Set<String>,
            text: String
        ): XmlTag {
            val newTag = XmlElementFactory.getInstance(project).createTagFromText("<$tagName/>")
            for (attribute in tagAttributes) {
                newTag.setAttribute(attribute.name, attribute.value)
            }
            if (instances.isNotEmpty()) {
                newTag.setAttribute("instance", instances.joinToString(","))
            }
            if (text.isNotEmpty()) {
                // The first tag's raw value text is written back as already-escaped text, so
                // entity references stay as they were written.
                newTag.value.setEscapedValue(text)
            }
            return newTag
        }

        /**
         * addAfter inserts a copy of element and returns it, but the result is not used here.
         */
        private fun addSiblingAfter(sibling: PsiElement, element: PsiElement) = sibling.parent.addAfter(element, sibling)
    }
}
