/*
 * Limits the shared media path component completion to video files. Each override narrows one hook
 * of MediaPathComponentCompletionProvider: the directory checker, the designated folder entries,
 * the child file entries and the extended completion hint. Designated folder entries come from the
 * module's images folders and are deduplicated by file name, while child file entries are created
 * per file and dropped for anything that is not a video.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import stardust.project.HelpModule
import stardust.project.getImagesFolders
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import stardust.util.isVideoFile

class VideoPathComponentCompletionProvider : MediaPathComponentCompletionProvider() {

  /**
   * Accepts a file only when it is a video file and ignores the second lambda argument.
   */
  override val directoryChecker: DirectoryChecker = DirectoryChecker { file, _ ->
    file.isVideoFile()
  }

  override fun MutableList<LookupElement>.addDesignatedFolderComponents(
    module: HelpModule,
    prefixMatcher: PrefixMatcher
  ) {
    // Names already offered, shared across all images folders, so the first file found with a
    // given name wins: two folders that both hold intro.mp4 yield a single entry.
    val knownFileNames = mutableSetOf<String>()
    for (folder in module.getImagesFolders()) {
      VfsUtil.collectChildrenRecursively(folder)
        .filter { it.isVideoFile() }
        .forEach { file ->
          val fileName = file.name
          if (fileName !in knownFileNames) {
            add(
              MediaPathComponentCompletionProvider.MediaPathComponent.DesignatedFolderFile(
                file = file,
                typeText = "",
                icon = StardustIcons.Video
              ).createLookupElement()
            )
            knownFileNames += fileName
          }
        }
    }
  }

  override fun createChildFileComponent(
    file: VirtualFile,
    project: Project,
    prefix: String
  ): MediaPathComponentCompletionProvider.MediaPathComponent.ChildFile? {
    val name = file.name
    return when {
      // Non-video children return null and get no entry; a video's own name becomes its type text.
      file.isVideoFile() -> {
        MediaPathComponentCompletionProvider.MediaPathComponent.ChildFile(
          file = file,
          typeText = name,
          prefix = prefix
        )
      }

      else -> {
        null
      }
    }
  }

  /**
   * Fills the hint with the first keyboard shortcut bound to the CodeCompletion action.
   */
  override fun getExtendedCompletionAdvertisementMessage(): String {
    return StardustBundle.message(
      "completion.press.again.to.search.in.all.project.video.files",
      KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")
    )
  }

}
