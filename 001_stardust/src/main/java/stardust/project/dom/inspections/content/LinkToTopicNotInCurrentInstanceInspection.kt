/*
 * Flags links, cards and instance-profile start pages that point to a topic absent from the table
 * of contents of the product that applies. The visitor picks a product for each tag and takes the
 * target topic id from href or start-page. It resolves the id to an article and reports an error
 * only when that article is missing from the product's TOC. The report offers quick fixes that
 * mark the link nullable, filter out the parent tag for this product, or add the topic to the
 * product. A blank start page gets a separate warning instead.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import nebula.util.TokenFilter
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.navigation.isExcludedContent
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle
import stardust.util.Utils

class LinkToTopicNotInCurrentInstanceInspection : StardustXmlInspectionBase() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        // Files not matched by PsiRefUtil.OUR_FILE get the empty visitor, so no tag in them is
        // checked.
        return if (PsiRefUtil.OUR_FILE.accepts(session.file)) ourVisitor(holder, session, isOnTheFly) else PsiElementVisitor.EMPTY_VISITOR
    }

    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean): XmlElementVisitor {
        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {

                if (tag.isExcludedContent()) {
                    return
                }

                // Both module and product must resolve. A tag outside any module, or an
                // instance-profile whose id names no product, is skipped without a report.
                val currentHelpModule = HelpSolution.moduleForPsiElement(tag) ?: return
                val currentProduct = currentHelpModule.getProductForCurrentContext(tag) ?: return

                val targetArticleId: String
                val targetAttribute: XmlAttribute?

                when (tag.name) {
                    in listOf("a", "card") -> {
                        // A link marked nullable="true" is accepted as possibly dangling. The
                        // nullable quick fix below sets exactly this flag.
                        if ("true" == tag.getAttributeValue("nullable")) {
                            return
                        }
                        targetAttribute = tag.getAttribute("href") ?: return
                        val link = targetAttribute.value ?: return
                        // Besides what Utils.isExternalLink reports, this also skips mailto:,
                        // paths starting with "/", targets ending in ".html" and same-page "#"
                        // anchors.
                        if (link.isExternalLink) {
                            return
                        }
                        // The fragment is dropped, so href="intro.md#setup" gives the topic id
                        // "intro.md".
                        targetArticleId = link.substringBefore("#")
                        val currentArticle = Article.getArticleProxy(tag.originalElement.containingFile)
                        // If the topic holding the link is itself not in the product's TOC, its
                        // outgoing links are not checked.
                        if (currentProduct.getTocElementForTopic(currentArticle?.id) == null) {
                            return
                        }
                    }
                    "instance-profile" -> {
                        targetAttribute = tag.getAttribute("start-page") ?: return
                        // A blank start page gets a warning with no fixes instead of the error
                        // below, and no target lookup is done.
                        if (StringUtil.isEmptyOrSpaces(targetAttribute.value)) {
                            holder.registerEmptyStartPageProblem(targetAttribute)
                            return
                        }
                        targetArticleId = targetAttribute.value ?: return
                    }
                    else -> return
                }

                // Topic ids are qualified by the module name, so "intro.md" is looked up as
                // "<module>/intro.md". An id that resolves to no article is not reported here.
                val targetArticle = Article.getInstance(currentHelpModule.solution, "${currentHelpModule.name}/$targetArticleId") ?: return

                // Only a resolved target that is absent from the product's TOC reaches the error.
                if (currentProduct.getTocElementForTopic(targetArticle.id) != null) {
                    return
                }

                holder.registerTopicProblem(targetAttribute, tag, currentProduct, targetArticleId)
            }
        }
    }

    /**
     * Links and cards use the solution's current product. An instance-profile uses the product
     * whose id matches the tag's id attribute. Any other tag yields null.
     */
    private fun HelpModule.getProductForCurrentContext(tag: XmlTag): ProductProfile? {
        val currentProduct = when (tag.name) {
            in listOf("a", "card") -> {
                solution.currentProduct
            }
            "instance-profile" -> {
                val attribute = tag.getAttribute("id")
                this.getProductById(attribute?.value)
            }
            else -> {
                null
            }
        }
        return currentProduct
    }

    private fun ProblemsHolder.registerTopicProblem(
            targetAttribute: XmlAttribute?,
            tag: XmlTag,
            currentProduct: ProductProfile,
            targetArticleId: String
    ) {
        // Links and cards get all three fixes, while an instance-profile only gets the
        // add-to-product fix.
        val anchorQuickFixes = arrayOf(
                tag.nullableQuickFix(),
                tag.excludeQuickFix(currentProduct),
                addToProductQuickFix(currentProduct, targetArticleId)
        )
        val quickFixes = when (tag.name) {
            in listOf("a", "card") -> anchorQuickFixes
            "instance-profile" -> {
                arrayOf(
                        addToProductQuickFix(currentProduct, targetArticleId)
                )
            }
            else -> arrayOf()
        }
        // The error is anchored on the attribute's value element, so the highlight covers only the
        // target reference. Without a value element nothing is registered.
        val targetAttributeValue = targetAttribute?.valueElement ?: return

        registerProblem(targetAttributeValue, StardustBundle.message("inspection.link.to.topic.outside.product"), ProblemHighlightType.ERROR, *quickFixes)
    }

    /**
     * Anchored on the whole attribute, as a warning with an empty fix list.
     */
    private fun ProblemsHolder.registerEmptyStartPageProblem(attr: XmlAttribute) {
        registerProblem(
                attr,
                StardustBundle.message("inspection.start.page.is.empty"),
                ProblemHighlightType.WARNING,
                *arrayOf()
        )
    }

    private fun XmlTag.nullableQuickFix(): LocalQuickFix {
        return object : LocalQuickFix {
            override fun getFamilyName() = StardustBundle.message("inspection.fix.make.link.nullable")

            override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                setAttribute("nullable", true.toString())
            }
        }
    }

    private fun XmlTag.excludeQuickFix(currentProduct: ProductProfile): LocalQuickFix {
        return object : LocalQuickFix {
            override fun getFamilyName() = StardustBundle.message("inspection.fix.exclude.parent.tag")

            override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                // Writes the inverse of a filter on the current product id into the parent tag's
                // instance attribute, instead of touching the link itself. A tag without a parent
                // is left unchanged.
                val currentProductFilter = TokenFilter.from(currentProduct.id, null)
                parentTag?.setAttribute("instance", currentProductFilter.inverted().toString())
            }
        }
    }

    private fun addToProductQuickFix(currentProduct: ProductProfile, targetArticleId: String): LocalQuickFix {
        return object : LocalQuickFix {
            override fun getFamilyName() = StardustBundle.message("inspection.fix.add.topic.to.current.product")

            override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                // Adds the bare target id, without the module prefix used in the lookup, as a
                // child of the product profile.
                currentProduct.addChild(targetArticleId)
            }
        }
    }

    private val String.isExternalLink: Boolean
        get() = this.startsWith("mailto:") || Utils.isExternalLink(this) || this.startsWith("/") || this.endsWith(".html") || this.startsWith("#")

}
