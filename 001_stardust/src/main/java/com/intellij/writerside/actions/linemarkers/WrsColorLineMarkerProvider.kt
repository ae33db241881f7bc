/*
 * Base of the gutter color pickers. An implementation says which elements carry a color and how to
 * write a new one back; this interface puts a square of that color in the gutter, and a click opens
 * a color chooser whose pick is written through setNewColorTo in one undoable write command.
 */
package com.intellij.writerside.actions.linemarkers

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.writerside.nebula.util.color.ColorInfo
import stardust.util.StardustBundle
import java.awt.Color
import java.awt.event.MouseEvent
import javax.swing.JColorChooser

interface WrsColorLineMarkerProvider : LineMarkerProvider {

  /** The color [element] stands for, or null when it gets no gutter icon. */
  fun getColorFrom(element: PsiElement): Color?

  /** Writes [newColor] into [element]; runs inside a write command. */
  fun setNewColorTo(element: PsiElement, newColor: Color)

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    val color = getColorFrom(element) ?: return null
    return LineMarkerInfo(
      element,
      element.textRange,
      ColorInfo(color.red, color.green, color.blue).asIcon(),
      { color.toHtmlColor() },
      ChooseColorHandler(this, color),
      GutterIconRenderer.Alignment.LEFT,
    )
  }
}

/**
 * Opens the chooser on the color shown in the gutter; a cancelled or unchanged choice writes
 * nothing.
 */
private class ChooseColorHandler(
  private val provider: WrsColorLineMarkerProvider,
  private val currentColor: Color,
) : GutterIconNavigationHandler<PsiElement> {
  override fun navigate(e: MouseEvent?, elt: PsiElement) {
    if (!elt.isValid) return
    val newColor = JColorChooser.showDialog(e?.component, StardustBundle.message("gutter.icon.choose.color"), currentColor)
      ?: return
    if (newColor.rgb == currentColor.rgb) return
    WriteCommandAction.runWriteCommandAction(
      elt.project,
      StardustBundle.message("gutter.icon.choose.color"),
      null,
      { provider.setNewColorTo(elt, newColor) },
      elt.containingFile,
    )
  }
}

/** The color as written in the build profiles: `#` and six lowercase hex digits, alpha dropped. */
internal fun Color.toHtmlColor(): String = ColorInfo(red, green, blue).hexString
