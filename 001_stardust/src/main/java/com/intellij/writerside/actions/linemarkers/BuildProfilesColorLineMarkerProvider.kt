/*
 * Puts a color-picker gutter icon on the text of `primary-color` and `link-color` tags in the
 * build profiles file, and writes the picked color back into that tag. getColorFrom decides
 * whether a token gets the icon and what color it shows, and setNewColorTo is its counterpart for
 * the same token.
 */
package com.intellij.writerside.actions.linemarkers

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import com.intellij.writerside.nebula.util.color.ColorInfo
import com.intellij.writerside.nebula.util.color.ProductCompilerColors
import stardust.util.isBuildProfilesXml
import java.awt.Color

/**
 * Shows gutter icon with color picker for `primary-color` and `link-color` tags inside the build profiles file
 */
class BuildProfilesColorLineMarkerProvider : WrsColorLineMarkerProvider {

  private val colorTags = setOf("primary-color", "link-color")

  override fun getColorFrom(element: PsiElement): Color? {
    val file = element.containingFile
    if (!file.isBuildProfilesXml()) return null

    // Only raw character data qualifies, so whitespace and tag-name tokens never get an icon.
    val textToken = (element as? XmlToken)?.takeIf { it.tokenType == XmlTokenType.XML_DATA_CHARACTERS } ?: return null
    // The token's parent is the tag's text node and its grandparent the tag itself.
    val tag = textToken.parent.parent as? XmlTag ?: return null
    if (tag.name !in colorTags) return null

    // only when the token is the whole tag value
    if (tag.value.trimmedText != textToken.text) return null


    // The text goes through ProductCompilerColors first; any result that is not a hex color gives
    // null, so no icon shows.
    return ProductCompilerColors.getColorValue(textToken.text)
      .takeIf { ColorInfo.isHexColor(it) }
      ?.let { Color.decode(it) }
  }

  override fun setNewColorTo(element: PsiElement, newColor: Color) {
    val textToken = (element as? XmlToken) ?: return
    val tag = textToken.parent.parent as? XmlTag ?: return
    // Only the trimmed value is replaced, so the whitespace around the value is kept.
    tag.value.setText(tag.value.text.replace(tag.value.trimmedText, newColor.toHtmlColor()))
  }

}
