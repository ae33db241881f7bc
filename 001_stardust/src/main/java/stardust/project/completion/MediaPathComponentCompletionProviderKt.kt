/*
 * Picks a file icon from the file type registered for a name's extension, falling back to the
 * generic file icon.
 */
@file:JvmName("MediaPathComponentCompletionProviderKt")

package stardust.project.completion

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PlatformIcons
import javax.swing.Icon

fun VirtualFile.getIconByExtension(): Icon = getIconByExtension(name)

internal fun getIconByExtension(extension: String): Icon {
    // The argument may be a full file name, such as "diagram.svg", from which only "svg" is taken
    // for the lookup.
    return FileTypeManager.getInstance().getFileTypeByExtension(FileUtilRt.getExtension(extension)).icon
        ?: PlatformIcons.FILE_ICON
}
