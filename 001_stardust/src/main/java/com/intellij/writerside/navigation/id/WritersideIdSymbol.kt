/*
 * Represents an ID as a symbol fixed by a PSI file, a text range in it and the ID text, and uses
 * that one object as declared symbol, usage search target, rename target and navigation source. A
 * smart pointer tracks the file range through edits and rebuilds an equal symbol later. The
 * presentation shows the ID with the file name, and Markdown files also get a project icon and
 * localized text.
 */
package com.intellij.writerside.navigation.id

import com.intellij.find.usages.api.SearchTarget
import com.intellij.find.usages.api.UsageHandler
import com.intellij.model.Pointer
import com.intellij.navigation.NavigatableSymbol
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.platform.backend.navigation.NavigationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.refactoring.rename.api.RenameTarget
import com.intellij.writerside.navigation.model.WritersideDeclaredSymbol
import org.intellij.plugins.markdown.lang.MarkdownFileType
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

/**
 * Equality uses the virtual file, the range and the text, so a symbol rebuilt from its pointer
 * matches one that was created directly.
 */
open class WritersideIdSymbol(
  override val file: PsiFile,
  override val range: TextRange,
  val text: String,
) : WritersideDeclaredSymbol, SearchTarget, RenameTarget, NavigatableSymbol {

  /**
   * The smart range pointer follows document edits, so a symbol dereferenced later may have a
   * shifted range but keeps the original text.
   */
  override fun createPointer(): Pointer<out WritersideIdSymbol> =
    WritersideIdPointer(
      SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range),
      text,
    )

  override fun getNavigationTargets(project: Project): Collection<NavigationTarget> =
    listOf(WritersideIdNavigationTarget(this))

  override val targetName: String get() = text

  override val searchText: String get() = text

  /**
   * Usages are searched across the whole project, libraries included.
   */
  override val maximalSearchScope: SearchScope get() =
    GlobalSearchScope.allScope(file.project)

  override val usageHandler: UsageHandler get() = UsageHandler.createEmptyUsageHandler(text)

  override fun presentation(): TargetPresentation {
    val virtualFile = file.containingFile.virtualFile
    val builder = TargetPresentation.builder(text)
      .icon(StardustIcons.ElementId)

    // A file with no virtual file, such as one held only in memory, falls back to the bare ID name
    // and icon with no location.
    return virtualFile
      ?.let {
        // Markdown files show the project icon beside the file name and a localized text built
        // from the ID; any other file type shows only the file name.
        when (it.fileType) {
          MarkdownFileType.INSTANCE ->
            builder.locationText(it.name, StardustIcons.NewProjectIcon)
              .presentableText(StardustBundle.message("symbol.rename.presentable.text", text))

          else -> builder.locationText(it.name)
        }
      }
      ?.presentation()
      ?: builder.presentation()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as WritersideIdSymbol

    // Files are compared through their virtual files, so two PSI instances of the same file still
    // count as equal.
    if (file.virtualFile != other.file.virtualFile) return false
    if (range != other.range) return false
    if (text != other.text) return false

    return true
  }

  override fun hashCode(): Int {
    var result = file.virtualFile?.hashCode() ?: 0
    result = 31 * result + range.hashCode()
    result = 31 * result + text.hashCode()
    return result
  }

  override fun toString(): String {
    return "WritersideIdSymbol(file=${file.name}, range=$range, text='$text')"
  }

  private class WritersideIdPointer(
    private val base: SmartPsiFileRange,
    private val text: String,
  ) : Pointer<WritersideIdSymbol> {
    override fun dereference(): WritersideIdSymbol? {
      val file = base.containingFile ?: return null
      // Either lookup fails once the file is gone or the tracked range is invalidated, and the
      // pointer then returns null instead of a symbol.
      val range = base.range?.let { TextRange.create(it) } ?: return null

      return WritersideIdSymbol(file, range, text)
    }
  }
}
