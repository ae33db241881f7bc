/*
 * Resolves the value of an element-id attribute on an include tag to the element that carries that
 * id in the included source. The provider matches these attribute values and wraps each
 * XmlAttributeValue in an IncludeIdReference. resolve reads the enclosing include tag and chooses
 * a lookup by the extension of the file it sits in. Markdown and topic files search the include
 * source article for the id. Tree files search a product found through the from and origin
 * attributes. Excluded content resolves to the include tag itself, and nullable="true" makes that
 * tag the fallback when the id is missing.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.Article
import stardust.project.completion.include.getCurrentProductId
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.findElementIdAttribute
import stardust.util.interpolateAttributeValue
import stardust.util.PsiRefUtil

@Deprecated("Use symbol references: com.intellij.writerside.navigation.id.WritersideXmlIdReferenceProvider")
class IncludeIdReferenceProviderBase : ArticleElementIdReferenceProviderBase() {
  override fun getPattern(): ElementPattern<*> {
    return PsiRefUtil.patternForValueOf("element-id", "include", false)
  }

  /**
   * Only attribute values receive a reference; any other matched element yields an empty array.
   */
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    return when (element) {
      is XmlAttributeValue -> arrayOf(IncludeIdReference(element))
      else -> emptyArray()
    }
  }

  class IncludeIdReference(element: XmlAttributeValue) : ArticleElementIdReference<XmlAttributeValue>(element), StardustContentReference {
    override fun resolve(): PsiElement? {
      val project = element.project
      val virtualFile = element.containingFile?.virtualFile ?: return null

      // The nearest XmlTag ancestor of the value is the include tag, whose nullable, from and
      // origin attributes steer the lookup below.
      val includeEl = PsiTreeUtil.getParentOfType(element, XmlTag::class.java) ?: return null
      // Conditionally excluded includes resolve to their own tag before any solution lookup runs.
      if (ContentConditionalAnnotator.isExcludedContent(includeEl)) {
        return includeEl
      }
      // The fallback applies only when the id itself is not found. Missing articles, roots,
      // modules or products still give null.
      val nullable =
        if ("true" == includeEl.getAttributeValue("nullable")) includeEl else null

      return project.withNebula { helpSolution ->
        when (virtualFile.extension) {
          "md" -> {
            // The id is interpolated against the containing article's root and searched in the
            // root of getIncludeSource's result. If that result is not an Article, the nullable
            // fallback is returned.
            val containingArticle = helpSolution.findArticleForPsiElement(myElement) ?: return@withNebula null
            val rootModelElement = containingArticle.root ?: return@withNebula null
            val contentId = includeEl.interpolateAttributeValue(this.element, rootModelElement) ?: return@withNebula null

            val sourceArticle = (containingArticle.getIncludeSource(includeEl) as? Article)
                                  ?.root?.let { rootModelElement ->
                                    rootModelElement.findElementIdAttribute(contentId)
                                  } ?: return@withNebula nullable
            sourceArticle
          }

          "topic" -> {
            // Same steps as the md branch, applied to topic files.
            val containingArticle = helpSolution.findArticleForPsiElement(myElement) ?: return@withNebula null
            val rootModelElement = containingArticle.root ?: return@withNebula null
            val contentId = includeEl.interpolateAttributeValue(this.element, rootModelElement) ?: return@withNebula null

            val sourceArticle = (containingArticle.getIncludeSource(includeEl) as? Article)
                                  ?.root?.let { rootModelElement ->
                                    rootModelElement.findElementIdAttribute(contentId)
                                  } ?: return@withNebula nullable
            sourceArticle
          }

          "tree" -> {
            // For tree files the source is a product. Its module is named by origin, and its id is
            // the from value passed through trimTreeExtension.
            val localModule = helpSolution.findModuleForPsiElement(includeEl) ?: return@withNebula null
            val sourceProduct = includeEl.getCurrentProductId()?.let { localModule.getProductById(it) }
            val fileName = includeEl.getAttribute("from")?.value ?: return@withNebula null
            // origin is interpolated against the current product when one is known, otherwise
            // taken raw. With no origin attribute the current module's name is used.
            val sourceArticle =
              includeEl.getAttribute("origin")?.valueElement?.let { originAttr ->
                if (sourceProduct != null) {
                  includeEl.interpolateAttributeValue(originAttr, sourceProduct)
                } else {
                  originAttr.value
                }
              } ?: helpSolution.currentModule.name

            val product = helpSolution.findModuleByName(sourceArticle)
                            ?.getProductById(fileName.trimTreeExtension()) ?: return@withNebula null
            // The id is interpolated against the source product rather than an article root, so
            // placeholders take that product's values.
            val wantedId = includeEl.interpolateAttributeValue(this.element, product) ?: return@withNebula null
            val idAttribute = product.findElementIdAttribute(wantedId) ?: return@withNebula nullable
            // The id attribute itself is not a target; navigate to the tag that owns it
            idAttribute.findParentOfType<XmlTag>()
          }

          else -> null
        }
      }
    }
  }


}
