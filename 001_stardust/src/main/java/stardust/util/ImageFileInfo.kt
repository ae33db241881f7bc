/*
 * Pairs image metadata with the virtual file it was read from.
 */
package stardust.util

import com.intellij.openapi.vfs.VirtualFile
import org.intellij.images.util.ImageInfo

class ImageFileInfo(val image: ImageInfo, val file: VirtualFile)
