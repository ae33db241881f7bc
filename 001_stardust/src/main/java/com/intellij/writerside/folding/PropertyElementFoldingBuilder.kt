/*
 * Folds each <property> XML tag in files for which isOurFile holds and shows the resolved property
 * value as the placeholder. buildFoldRegions adds one region per property tag. getPlaceholderText
 * then gets the value through a cached provider. The provider reads the bundle and key attributes,
 * looks the value up in the propmap model reached through withNebula, strips the default cleanup
 * pattern and applies the optional args attribute. Whether these regions start collapsed comes
 * from the shared code folding settings.
 */
package com.intellij.writerside.folding

import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.propmaps.IPropmapModel
import com.intellij.writerside.nebula.services.withNebula

import nebula.core.content.article.tags.Property

import stardust.project.HelpSolution
import stardust.util.isOurFile

class PropertyElementFoldingBuilder : FoldingBuilderEx(), DumbAware {

  override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
    if (!root.containingFile.isOurFile()) return FoldingDescriptor.EMPTY_ARRAY

    val descriptors = ArrayList<FoldingDescriptor>()

    // Visits every descendant XmlTag, so property tags nested at any depth each get their own
    // region.
    PsiTreeUtil.findChildrenOfType(root, XmlTag::class.java).forEach { propertyTag ->
      if (propertyTag.name == "property") {
        // Fold the whole tag except its outer angle brackets
        descriptors.add(
          FoldingDescriptor(
            propertyTag.node,
            TextRange(
              propertyTag.startOffset + 1,
              propertyTag.endOffset - 1,
            )
          )
        )
      }
    }

    // Returns the shared empty array when the file has no property tags.
    if (descriptors.isEmpty()) return FoldingDescriptor.EMPTY_ARRAY
    return descriptors.toTypedArray()
  }

  override fun getPlaceholderText(astNode: ASTNode): String? {
    // The node comes from a descriptor built above, so it is an XmlTag. The name check makes any
    // other tag return null, which means no placeholder.
    val propertyTag = astNode.getPsi(XmlTag::class.java)
    if (propertyTag.name != "property") return null

    // The cached placeholder is recomputed when the tag's file, any other project file such as a
    // bundle or propmap, or the current product changes, since property values depend on the
    // selected product.
    return CachedValuesManager.getCachedValue(propertyTag, PropertyCachedValueProvider(propertyTag))
  }

  override fun isCollapsedByDefault(astNode: ASTNode): Boolean =
    WrsCodeFoldingSettings.getInstance().state.collapsePropertyElements

  private class PropertyCachedValueProvider(
    private val propertyTag: XmlTag
  ) : CachedValueProvider<String> {
    override fun compute(): CachedValueProvider.Result<String> {
      // Any failed step in the lookup yields "...", so a folded tag always shows some text.
      val propertyValue = computePropertyValue() ?: "..."
      return CachedValueProvider.Result(
        propertyValue,
        propertyTag.containingFile,
        PsiModificationTracker.getInstance(propertyTag.project),
        HelpSolution.getInstance(propertyTag.project).currentProductModificationTracker
      )
    }

    private fun computePropertyValue(): String? {
      val bundle = propertyTag.getAttributeValue("bundle")
      val key = propertyTag.getAttributeValue("key")

      // A missing or blank bundle or key stops the lookup before the propmap model is queried.
      if (bundle.isNullOrBlank() || key.isNullOrBlank()) return null

      // If no propmap model is found for this tag, there is no value to show.
      val propertiesMap = propertyTag.project.withNebula {
        with(IPropmapModel) { it.findPropmapModelForPropertyTag(propertyTag) }
      } ?: return null
      val rawResult = propertiesMap.findPropertyValue(bundle, key) ?: return null

      // Converts the Java Pattern to a Kotlin Regex through its pattern text and removes every
      // match from the raw value.
      val cleanedValue = rawResult.replace(Property.DEFAULT_PROPERTY_CLEANUP_PATTERN.pattern().toRegex(), "")

      val argsRawValue = propertyTag.getAttributeValue("args")
      if (argsRawValue.isNullOrBlank()) return cleanedValue
      // If the arguments cannot be applied, the error is logged at debug level and the cleaned
      // value is shown without arguments.
      try {
        return Property.applyArguments(cleanedValue, argsRawValue)
      } catch (e: IllegalArgumentException) {
        LOG.debug("Can't apply property arguments `$argsRawValue` to $cleanedValue", e)
      }
      return cleanedValue
    }
  }

  companion object {
    private val LOG =
      Logger.getInstance(PropertyElementFoldingBuilder::class.java)
  }

}
