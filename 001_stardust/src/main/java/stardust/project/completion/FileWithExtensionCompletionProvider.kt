/*
 * Base for path completion that accepts only the files passing a checker chosen by the subclass.
 * The same checker builds child file items and serves as the directory checker. The base adds no
 * designated-folder items and shows each file's own name as tail text. It also advertises pressing
 * the code completion shortcut again to search all project files.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import stardust.project.HelpModule
import stardust.util.StardustBundle

abstract class FileWithExtensionCompletionProvider : MediaPathComponentCompletionProvider() {

    abstract fun getFileChecker(): (VirtualFile) -> Boolean

    /**
     * The directory checker ignores its second argument and calls getFileChecker anew on each
     * check, so a subclass may return a new lambda every time.
     */
    override val directoryChecker = DirectoryChecker { it, _ -> getFileChecker().invoke(it) }

    override fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher,
    ) {
        // Intentionally adds no designated-folder components
    }

    override fun createChildFileComponent(file: VirtualFile, project: Project, prefix: String): MediaPathComponent.ChildFile? {
        val fileName = file.name
        return if (getFileChecker().invoke(file)) {
            MediaPathComponent.ChildFile(
                file = file,
                typeText = fileName,
                prefix = prefix,
            )
        } else null
    }

    override fun getExtendedCompletionAdvertisementMessage(): String {
        return StardustBundle.message(
            "completion.press.again.to.search.in.all.project.files",
            KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")
        )
    }
}
