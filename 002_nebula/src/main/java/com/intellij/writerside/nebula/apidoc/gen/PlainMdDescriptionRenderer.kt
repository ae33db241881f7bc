/*
 * Returns the converter's HTML as is, or null when there is no converter.
 */
package com.intellij.writerside.nebula.apidoc.gen

import com.intellij.writerside.nebula.apidoc.MdConverter

internal class PlainMdDescriptionRenderer : MdDescriptionRenderer {

  override fun renderDescription(mdConverter: MdConverter?): String? {
    return mdConverter?.html
  }
}
