/*
 * Completes the src attribute of video tags with reference texts for video files under the
 * solution root. It gathers candidates through the filename index for each supported video
 * extension, then classifies each one relative to the edited file's folder. Foreign and
 * unclassified files are dropped, and the rest become results, each with its own prefix matcher
 * and a sorter weighted by MediaPathLookupStringWeigher.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.ElementPattern
import com.intellij.psi.search.FilenameIndex
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import nebula.core.content.article.tags.Video
import nebula.core.project.NebulaSearchScope
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.util.MediaFileOrigin
import stardust.util.MediaPathLookupStringWeigher
import stardust.util.PsiRefUtil
import stardust.util.createMediaFileOriginClassifier

class VideoSrcCompletionContributor : StardustCompletionContributor() {

  override fun getElementPattern(): ElementPattern<*> = PsiRefUtil.patternForValueOf("src", "video", true)

  override fun addCompletions(
    completionParameters: CompletionParameters,
    processingContext: ProcessingContext,
    completionResultSet: CompletionResultSet
  ) {
    // Without a help module for the caret element, no completions are added.
    val module = HelpSolution.moduleForPsiElement(completionParameters.position) ?: return
    // Parent folder of the edited file, or null when that file has no virtual file; the classifier
    // resolves reference texts relative to it.
    val currentFile = completionParameters.originalFile.virtualFile?.parent
    val prefixMatcher = completionResultSet.prefixMatcher
    // The media path weigher is the only weigher, so ranking follows it alone.
    val sorter = CompletionSorter.emptySorter().weigh(MediaPathLookupStringWeigher)
    // Designated folder files are not offered once the typed prefix starts with "$"
    val permitDesignatedFolderFiles =
      !(prefixMatcher.prefix.isNotEmpty() && prefixMatcher.prefix.startsWith("$"))
    val fileOriginClassifier =
      module.createMediaFileOriginClassifier(
        currentFile,
        permitDesignatedFolderFiles = permitDesignatedFolderFiles,
        designatedFolderKind = DesignatedFolderKind.VIDEO_FILES
      )
    val videoFiles = module.getAllVideoFiles()
    val completionResults =
      createCompletionResults(videoFiles, fileOriginClassifier, prefixMatcher, sorter)
    // Each result carries its own matcher and sorter, so it is passed through as is rather than
    // added with the result set's defaults.
    completionResults.forEach { completionResultSet.passResult(it) }
  }

  private fun HelpModule.getAllVideoFiles(): Set<VirtualFile> {
    val videoFiles = mutableListOf<VirtualFile>()
    // Restricts the index lookup to the solution root.
    val projectScope = NebulaSearchScope(solution.root)
    Video.SUPPORTED_VIDEO_EXTENSIONS.forEach { extension ->
      videoFiles += FilenameIndex.getAllFilesByExt(ideaProject, extension, projectScope)
    }
    // Converting to a set collapses any file returned by more than one extension query.
    return videoFiles.toSet()
  }

  private fun createCompletionResults(
    videoFiles: Set<VirtualFile>,
    fileOriginClassifier: MediaFileOrigin.Classifier,
    prefixMatcher: PrefixMatcher,
    sorter: CompletionSorter
  ): List<CompletionResult> {
    return videoFiles.mapNotNull { file ->
      // Files of foreign or unknown origin get no completion result
      when (val origin = fileOriginClassifier.classify(file)) {
        is MediaFileOrigin.Foreign -> null
        null -> null
        else -> {
          // The lookup string is the reference text worked out by the classifier, so inserting it
          // writes the path in the form the origin requires.
          val element = LookupElementBuilder.create(origin.referenceText)
            .withIcon(AllIcons.Ide.Macro.Recording_3)
            .withTypeText(file.name, true)
          CompletionResult.wrap(element, prefixMatcher, sorter)
        }
      }
    }
  }
}
