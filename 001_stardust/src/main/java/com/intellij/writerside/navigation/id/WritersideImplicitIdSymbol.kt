/*
 * Represents an id that exists only as a generated identifier, such as a header's generated
 * anchor, and is searched by that generated id. When created from a Markdown anchor, it can defer
 * to the Markdown plugin's own targets. Equality, hashing and the pointer all carry generatedId
 * and the defer flag on top of the base symbol's file, range and text.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.platform.backend.navigation.NavigationTarget
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import com.intellij.psi.util.findParentOfType
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader

internal class WritersideImplicitIdSymbol(
  file: PsiFile,
  range: TextRange,
  text: String,

  // generated id of a header
  @NlsSafe val generatedId: String,

  // should this symbol directly return an empty list of targets
  // if a target has the same anchor
  private val giveWayToMarkdownPluginTargets: Boolean = false,
) : WritersideIdSymbol(file, range, text) {
  override val searchText: String get() = generatedId

  /**
   * The header is found by walking up from the PSI element at the range start. If no header
   * contains it, the base targets are always returned.
   */
  override fun getNavigationTargets(project: Project): Collection<NavigationTarget> {
    val containerHeader = file.findElementAt(range.startOffset)
      ?.findParentOfType<MarkdownHeader>()

    // Returns no targets here, so only the Markdown plugin's target for the same anchor is offered
    // instead of a duplicate.
    if (giveWayToMarkdownPluginTargets && containerHeader != null &&
        containerHeader.anchorText == generatedId) {
      return emptyList()
    }

    return super.getNavigationTargets(project)
  }

  /**
   * The smart range pointer follows edits to the file. Text, id and flag are copied unchanged into
   * the restored symbol.
   */
  public override fun createPointer(): Pointer<out WritersideImplicitIdSymbol> {
    val base = SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range)
    return WritersideImplicitIsSymbolPointer(base, text, generatedId, giveWayToMarkdownPluginTargets)
  }

  /**
   * Equal only for the same class, equal base state and the same generatedId. The defer flag is
   * ignored, consistent with hashCode.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false
    other as WritersideImplicitIdSymbol
    if (generatedId != other.generatedId) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + generatedId.hashCode()
    return result
  }

  private class WritersideImplicitIsSymbolPointer(
    private val base: SmartPsiFileRange,
    @NlsSafe private val text: String,
    @NlsSafe private val generatedId: String,
    private val referredFromMarkdown: Boolean
  ) : Pointer<WritersideImplicitIdSymbol> {
    /**
     * Gives null once the file or the tracked range is no longer valid.
     */
    override fun dereference(): WritersideImplicitIdSymbol? {
      val file = base.containingFile ?: return null
      val range = base.range ?: return null

      return WritersideImplicitIdSymbol(file, range = TextRange.create(range), text = text, generatedId = generatedId, giveWayToMarkdownPluginTargets = referredFromMarkdown)
    }
  }
}
