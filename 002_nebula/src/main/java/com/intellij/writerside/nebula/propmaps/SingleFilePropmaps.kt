/*
 * Builds propmap sources from two kinds of files: XML propmap files, deserialized through SdsUtil,
 * and Java-style `key=value` files, which become one bundle named after the file. Both factories
 * return null when the file cannot be located, read or parsed, and otherwise wrap the parsed
 * Propmaps in this class. The class serves the bundle list as is and a name-keyed lookup built
 * from it.
 */
package com.intellij.writerside.nebula.propmaps

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText
import com.intellij.writerside.nebula.cachesystem.client.getPsiFileText
import com.intellij.writerside.nebula.propmaps.XmlPropmaps.Prop
import com.intellij.writerside.nebula.propmaps.XmlPropmaps.Propmap
import com.intellij.writerside.nebula.propmaps.XmlPropmaps.Propmaps
import nebula.util.SdsUtil
import nebula.util.readActionIfNeeded
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.io.readLines

class SingleFilePropmaps(private val xmlData: Propmaps) : PropmapSource {
  /**
   * A Propmaps object with no propmaps list is served as an empty list.
   */
  override val propmaps get() = xmlData.propmaps ?: emptyList()

  /**
   * Built once, on first access. If two bundles share a name, associateBy keeps the later one.
   */
  internal val internalBundles by lazy { xmlData.propmaps?.associateBy { it.bundleName } ?: mapOf() }

  companion object {
    fun fromFile(project: Project, file: VirtualFile): SingleFilePropmaps? {
      val propmaps = parsePropMapsXml(project, file) ?: return null
      return SingleFilePropmaps(propmaps)
    }

    fun fromJavaStylePropmapFile(virtualFile: VirtualFile): SingleFilePropmaps? {
      val bundleName = virtualFile.nameWithoutExtension
      // A null path makes the whole factory return null.
      val path = readActionIfNeeded { virtualFile.path } ?: return null
      val properties = File(path)
      val propmaps = parseJavaStylePropmapFile(bundleName, properties) ?: return null
      return SingleFilePropmaps(propmaps)
    }

    /**
     * Any parse failure is logged and turned into null, but control-flow exceptions are rethrown
     * instead of logged.
     */
    private fun parsePropMapsXml(project: Project, file: VirtualFile): Propmaps? = try {
      // Prefers the text returned by getPsiFileText and only reads the file directly when that
      // text is null.
      val psiText = project.getPsiFileText(file) ?: file.readText()
      SdsUtil.readObject(ByteArrayInputStream(psiText.toByteArray()), Propmaps::class.java, SdsUtil.DataType.XML)
    } catch (e: Exception) {
      if (e is ControlFlowException) throw e
      thisLogger().warn("Failed to parse propmap file: ${file.path}", e)
      null
    }

    // Reads `key=value` lines into a single bundle that applies to every version
    private fun parseJavaStylePropmapFile(bundleName: String, bundleFile: File): Propmaps? {
      // A missing file or a directory yields null rather than an empty bundle. The final toSet
      // drops repeated identical name/value pairs.
      val properties = bundleFile.takeIf { it.exists() && it.isFile }?.readLines()?.mapNotNull { line ->
        val (_, name, value) = PROPERTY_LINE_PATTERN.matchEntire(line)?.groups?.map { it?.value } ?: return@mapNotNull null
        // Lines such as "key=" carry an empty value and are dropped.
        if (name.isNullOrEmpty() || value.isNullOrEmpty()) return@mapNotNull null
        else return@mapNotNull Prop(name, value)
      }?.toSet()

      return if (properties != null) {
        // The "*" version string makes the bundle apply to every version.
        val bundle = Propmap(bundleName, "*", properties.toList())
        Propmaps(listOf(bundle))
      } else {
        null
      }
    }

    private val PROPERTY_LINE_PATTERN = Regex("([^=]+)=(.*)")
  }
}
