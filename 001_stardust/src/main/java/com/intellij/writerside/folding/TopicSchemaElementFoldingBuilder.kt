/*
 * Produces one fold region for each XML prolog under the root, but only for files that isOurFile
 * accepts; other files get no regions. Each prolog folds to a gear placeholder. Whether it starts
 * collapsed is read from the persisted collapseXmlProlog flag on every call. DumbAware lets it run
 * while indexes are still being built.
 */
package com.intellij.writerside.folding

import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlProlog
import stardust.util.isOurFile

@Suppress("UnstableApiUsage")
internal class TopicSchemaElementFoldingBuilder : FoldingBuilderEx(), DumbAware {

  override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
    val file = root.containingFile
    if (!file.isOurFile()) return FoldingDescriptor.EMPTY_ARRAY

    val result = ArrayList<FoldingDescriptor>()

    val prologs = PsiTreeUtil.findChildrenOfType(root, XmlProlog::class.java)
    for (prolog in prologs) {
      result.add(FoldingDescriptor(prolog.node, prolog.textRange))
    }

    // Returning the shared empty array avoids allocating a new one when the file has no prolog.
    if (result.isEmpty()) return FoldingDescriptor.EMPTY_ARRAY

    return result.toTypedArray()
  }

  override fun getPlaceholderText(astNode: ASTNode): String {
    return "\u2699"
  }

  override fun isCollapsedByDefault(astNode: ASTNode): Boolean {
    return WrsCodeFoldingSettings.getInstance().state.collapseXmlProlog
  }
}
