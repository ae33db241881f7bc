/*
 * Reads an image file into IconData. SVGs, detected by file extension, and other formats are
 * decoded by different loaders, and ImageUtils supplies the dimensions.
 */
package com.intellij.writerside.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.SVGLoader
import nebula.util.ImageUtils
import java.awt.Image
import java.io.IOException
import javax.imageio.ImageIO
import javax.swing.ImageIcon

fun loadIconData(project: Project, iconFile: VirtualFile): IconData {
  val name = iconFile.name
  val isSvg = name.endsWith(".svg")

  // An IOException leaves icon null; a loader that returns a null image also gives a null icon.
  val icon = try {
    val image: Image? = iconFile.inputStream.use { stream ->
      if (isSvg) SVGLoader.load(stream, 1f)
      else ImageIO.read(stream)
    }
    image?.let { ImageIcon(it) }
  }
  catch (exn: IOException) {
    null
  }

  // The !! throws if no dimensions are found, so callers get an exception instead of an IconData
  // without dimensions.
  val dimensions = ImageUtils.getDimensions(iconFile, project)!!

  return IconData(name, dimensions, isSvg, icon)
}
