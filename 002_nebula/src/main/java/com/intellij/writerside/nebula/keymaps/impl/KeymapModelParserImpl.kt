/*
 * Recognizes keymap XML from the start of a text and parses the full text into a keymap model. The
 * text is bound to the XmlKeymap classes through SdsUtil. A file pointer is also made for the
 * source file, and both are wrapped, with the product id, in KeymapModelImpl.
 */
package com.intellij.writerside.nebula.keymaps.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import nebula.util.SdsUtil

object KeymapModelParserImpl : IKeymapModel.TextParser {

  /**
   * The trailing space requires an attribute after the tag name, so "<keymap id=..." matches but a
   * bare "<keymap>" does not.
   */
  override fun isRecognizedStart(startOfText: String) =
    startOfText.contains("<${KeymapModelXml.TAG_ROOT_KEYMAP} ")

  override fun parse(disposable: Disposable, file: VirtualFile, text: String, productId: String): IKeymapModel {
    val keymap = SdsUtil.readObject(text.toByteArray().inputStream(), KeymapModelXml.XmlKeymap::class.java, SdsUtil.DataType.XML)
    // The pointer is registered under the given disposable, so its lifetime ends when that
    // disposable is disposed.
    val pointer = VirtualFilePointerManager.getInstance().create(file, disposable, null)

    return KeymapModelImpl(pointer, keymap, productId)
  }

}
