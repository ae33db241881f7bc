/*
 * Turns usages of a Writerside file symbol into rename usages and plans the edits for a rename.
 * collectSearchRequests takes the shared Writerside search requests and maps each PSI usage to a
 * FileReferenceRenameUsage bound to the target. That usage's updater rewrites only the last path
 * segment of the reference and schedules a rename of the target's file. For media targets it first
 * looks up the dark, zoomed, animated, retina and dark retina variants through the article's help
 * module. It renames each variant that resolves, and the main file rename is added after them.
 */
package com.intellij.writerside.navigation.usages

import com.intellij.find.usages.api.PsiUsage
import com.intellij.model.Pointer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.refactoring.rename.api.FileOperation
import com.intellij.refactoring.rename.api.ModifiableRenameUsage
import com.intellij.refactoring.rename.api.PsiModifiableRenameUsage
import com.intellij.refactoring.rename.api.RenameUsage
import com.intellij.refactoring.rename.api.RenameUsageSearchParameters
import com.intellij.refactoring.rename.api.RenameUsageSearcher
import com.intellij.util.Query
import com.intellij.util.text.StringOperation
import com.intellij.writerside.navigation.model.WritersideFileSymbol
import com.intellij.writerside.navigation.model.WritersideMediaFileSymbol
import com.intellij.writerside.navigation.model.buildWritersideSearchRequests
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.project.HelpModule
import nebula.util.ImageName
import org.apache.commons.io.FilenameUtils

class WritersideFileRenameUsageSearcher : RenameUsageSearcher {

  override fun collectSearchRequests(parameters: RenameUsageSearchParameters): Collection<Query<out RenameUsage>> {
    // Targets that are not WritersideFileSymbol produce no requests at all, so this searcher
    // ignores every other kind of symbol.
    val target = parameters.target as? WritersideFileSymbol ?: return emptyList()
    val requests = buildWritersideSearchRequests(parameters.project, target, parameters.searchScope)
    return requests.map { query: Query<out PsiUsage> ->
      query.mapping { usage ->
        FileReferenceRenameUsage(
          usage.file,
          usage.range,
          target,
        )
      }
    }
  }

  /**
   * Replaces a file name reference.
   */
  private class FileReferenceRenameUsage(
    override val file: PsiFile,
    override val range: TextRange,
    val target: WritersideFileSymbol,
  ) : PsiModifiableRenameUsage {

    /**
     * Every usage produced here is a reference to the file and is never treated as the declaration
     * itself.
     */
    override val declaration: Boolean = false

    override fun getFileUpdater(): ModifiableRenameUsage.FileUpdater = MyUpdater(file, range, target)

    override fun createPointer(): Pointer<out PsiModifiableRenameUsage> {
      val targetPtr = target.createPointer()
      val usageRangePtr = SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range)
      // The pointer rebuilds the usage lazily from a smart range pointer and the target's own
      // pointer; if the file, range or target is gone, dereferencing returns null and the usage is
      // dropped.
      return Pointer {
        val requestFile = usageRangePtr.element ?: return@Pointer null
        val requestRange = usageRangePtr.range ?: return@Pointer null
        // The smart pointer hands back a Segment, so it is converted into a TextRange before a new
        // usage can be built.
        val range = TextRange.create(requestRange) ?: return@Pointer null
        val targetRequestor = targetPtr.dereference() ?: return@Pointer null
        FileReferenceRenameUsage(requestFile, range, targetRequestor)
      }
    }

    private class MyUpdater(
      val file: PsiFile,
      val range: TextRange,
      val target: WritersideFileSymbol,
    ) : ModifiableRenameUsage.FileUpdater {

      override fun prepareFileUpdate(usage: ModifiableRenameUsage, newName: String): Collection<FileOperation> {
        // This is the full reference text, which may include a folder path before the file name.
        val fileName = range.substring(file.text)
        val ops = mutableListOf<FileOperation>()
        // replace only the file name part of the referenced path
        val prefix = FilenameUtils.indexOfLastSeparator(fileName) + 1
        // Example: a reference "images/logo.png" spanning offsets 10..25 has its last separator at
        // index 6, so the prefix is 7 and only 17..25 ("logo.png") is replaced; with no separator
        // the prefix is 0 and the whole range is replaced.
        val replaceRange = TextRange(range.startOffset + prefix, range.endOffset)
        ops.add(FileOperation.modifyFile(file, listOf(StringOperation.replace(replaceRange, newName))))

        // If the target's PSI file has no virtual file, only the text edit in the referencing file
        // is returned.
        val vFile = target.psiFile.virtualFile
        if (vFile != null) {
          if (target is WritersideMediaFileSymbol) {
            file.project.withNebula { nebula ->
              val relativeTo = file.originalFile.virtualFile
              val article = nebula.findArticleForPsiElement(file)
              // Variant renames are planned only when the referencing file has a virtual file and
              // an article is found for it.
              if (relativeTo != null && article != null) {
                val resolvedModule = article.getHelpModule()
                // The old image name is parsed from the whole reference text, so any folder part
                // in it is kept.
                val oldImage = ImageName.of(fileName)
                // newName includes the extension, so we discard it using FilenameUtils.getBaseName(newName)
                val newImage = oldImage.withName(FilenameUtils.getBaseName(newName)).base()
                val mediaOperations = resolvedModule.createRenameOperations(target, oldImage, newImage, relativeTo)
                ops.addAll(mediaOperations)
              }
            }
          }
          // The main file rename is added last, after the text edit and any variant renames.
          ops.add(FileOperation.renameFile(vFile, newName))
        }
        return ops
      }

      private fun HelpModule.createRename(
        target: WritersideMediaFileSymbol,
        oldImageName: ImageName,
        newImageName: ImageName,
        relativeTo: VirtualFile,
      ): FileOperation? {
        // A variant that does not resolve to a file, or resolves to one with no virtual file,
        // yields null.
        val old = target.resolveMediaPathToPsiFile(this, oldImageName.toString(), relativeTo) ?: return null
        val vFile = old.virtualFile ?: return null
        // the new name is taken relative to the image folder
        val newName = newImageName
          .toString()
          .removePrefix(newImageName.folder)
          .removePrefix("/")

        // The rename is given only the name inside the image folder, so a variant stays in its
        // current folder.
        return FileOperation.renameFile(vFile, newName)
      }

      /**
       * When we have a rename issued on a [WritersideMediaFileSymbol], we must also rename
       * its variant images (dark/zoomed/animated/retina/dark retina).
       */
      private fun HelpModule.createRenameOperations(
        target: WritersideMediaFileSymbol,
        old: ImageName,
        new: ImageName,
        relativeTo: VirtualFile,
      ): List<FileOperation> {
        // listOfNotNull drops the variants that are missing, so an image without, for example, a
        // retina copy still gets its other variants renamed.
        return listOfNotNull(
          createRename(target, old.dark(), new.dark(), relativeTo),
          createRename(target, old.zoomed(), new.zoomed(), relativeTo),
          createRename(target, old.animated(), new.animated(), relativeTo),
          createRename(target, old.retina(), new.retina(), relativeTo),
          createRename(target, old.dark().retina(), new.dark().retina(), relativeTo),
        )
      }
    }
  }
}
