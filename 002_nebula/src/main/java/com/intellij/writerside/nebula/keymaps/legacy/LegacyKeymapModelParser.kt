/*
 * Recognizes legacy keymap text by the presence of "<Keymap". It reads the text's UTF-8 bytes as
 * XML into LegacyKeymapModelXml.Keymap, then wraps the result in a LegacyKeymapModel whose file
 * pointer lives as long as the given disposable.
 */
package com.intellij.writerside.nebula.keymaps.legacy

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import nebula.util.SdsUtil
import java.io.ByteArrayInputStream
import java.io.IOException

@Suppress("UnstableApiUsage")
object LegacyKeymapModelParser : IKeymapModel.TextParser {

  override fun isRecognizedStart(startOfText: String) = startOfText.contains("<Keymap")

  @Throws(IOException::class)
  override fun parse(disposable: Disposable, file: VirtualFile, text: String, productId: String): IKeymapModel {
    val bytes = text.toByteArray(Charsets.UTF_8)
    val keymap = SdsUtil.readObject(ByteArrayInputStream(bytes), LegacyKeymapModelXml.Keymap::class.java, SdsUtil.DataType.XML)
    val pointer = VirtualFilePointerManager.getInstance().create(file, disposable, null)
    // A null result from the reader fails here with a NullPointerException, not an IOException.
    return LegacyKeymapModel(pointer, keymap!!, productId)
  }
}
