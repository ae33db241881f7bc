/*
 * Holds the result of turning a Markdown topic into topic XML: source text, generated XML,
 * metadata, parsed AST, a position mapping and two repositories. Callers get it through
 * transformToTopicXml, which caches it per PSI file only when positions are requested.
 * createInMemoryXmlFile wraps the XML in a synthetic PSI file tagged with back references, so
 * findOriginalMarkdown and findOriginalMarkdownFile can lead from any XML element back to this
 * object and its Markdown file. findOffsetAttributes maps a model element back to a Markdown line
 * range.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.LineColumn
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.filetype.TopicFileType
import com.intellij.writerside.nebula.markdown.TransformedMarkdownCache.Companion.getTransformedMarkdownCache
import com.intellij.writerside.nebula.markdown.positions.IdentifierRepository
import com.intellij.writerside.nebula.markdown.positions.MarkdownNodeAttributesRepository
import com.intellij.writerside.nebula.markdown.positions.OffsetAttributes
import com.intellij.writerside.nebula.markdown.positions.PositionMapping
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import kotlin.jvm.JvmStatic
import nebula.core.model.IdGenerator
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule
import nebula.util.readActionIfNeeded

data class TransformedMarkdown(
  val markdownTopicId: String,
  val originalText: String,
  val transformedTopicXml: TopicXml,
  val metadata: MarkdownMetadata,
  val ast: Document,
  val positionMapping: PositionMapping,
  val identifierRepository: IdentifierRepository,
  val attributeDataRepository: MarkdownNodeAttributesRepository,
) {

  companion object {
    /**
     * Set only on synthetic files built by createInMemoryXmlFile; findOriginalMarkdown returns
     * null for any other file.
     */
    private val BACK_REFERENCE_KEY = Key.create<TransformedMarkdown>(TransformedMarkdown::class.qualifiedName + ":BACKREF")
    /**
     * A smart pointer rather than the file itself, so lookups resolve through the pointer and
     * yield null once the pointer no longer resolves.
     */
    private val ORIGINAL_PSI_FILE = Key.create<SmartPsiElementPointer<PsiFile>>(TransformedMarkdown::class.qualifiedName + ":original.psi.file.pointer")
    /**
     * Read back inside the cached computation, which falls back to IdGenerator.DEFAULT when
     * nothing is stored.
     */
    private val ID_GENERATOR_MODE_KEY = Key.create<IdGenerator>(IdGenerator::class.qualifiedName.toString())

    @JvmStatic
    fun HelpModule.transformToTopicXml(psiFile: PsiFile, withPositions: Boolean = true): TransformedMarkdown {
      return transformToTopicXml(psiFile, withPositions, idGenerator)
    }

    val HelpModule.idGenerator: IdGenerator
      get() = readActionIfNeeded { descriptorOwner.idGenerator }

    @JvmStatic
    fun transformToTopicXml(psiFile: PsiFile, withPositions: Boolean = true, idGenerator: IdGenerator): TransformedMarkdown {
      return if (withPositions) {
        // Locking on the file keeps the store of the generator and the cached computation that
        // reads it together, so another thread cannot swap the generator in between.
        synchronized(psiFile) {
          // The id generator is handed to the cached computation through the file's user data.
          psiFile.putUserData(ID_GENERATOR_MODE_KEY, idGenerator)
          // The result depends on psiFile, so it stays cached until that file changes.
          CachedValuesManager.getCachedValue(psiFile) {
            CachedValueProvider.Result(
              psiFile.project.getTransformedMarkdownCache().generateTransformedMarkdown(psiFile, psiFile.getUserData(ID_GENERATOR_MODE_KEY) ?: IdGenerator.DEFAULT, true), psiFile)
          }
        }!!
      }
      else {
        // This branch skips the cache and computes a fresh result on every call.
        psiFile.project.getTransformedMarkdownCache().generateTransformedMarkdown(psiFile, idGenerator, false)
      }
    }

    @JvmStatic
    fun findOriginalMarkdown(element: XmlElement): TransformedMarkdown? {
      return element.containingFile?.getUserData(BACK_REFERENCE_KEY)
    }

    @JvmStatic
    fun findOriginalMarkdownFile(element: XmlElement): PsiFile? {
      return findOriginalMarkdownFile(element.containingFile)
    }

    @JvmStatic
    fun findOriginalMarkdownFile(file: PsiFile?): PsiFile? {
      return file?.getUserData(ORIGINAL_PSI_FILE)?.element
    }
  }

  fun createInMemoryXmlFile(mdFile: PsiFile): XmlFile {
    // The name is derived from the topic id, e.g. "intro" gives "intro.synthetic.topic", and the
    // cast below relies on TopicFileType producing an XmlFile.
    val file = PsiFileFactory.getInstance(mdFile.project)
      .createFileFromText("$markdownTopicId.synthetic.topic", TopicFileType.INSTANCE, transformedTopicXml.xml)
      .apply {
        putUserData(BACK_REFERENCE_KEY, this@TransformedMarkdown)
        putUserData(ORIGINAL_PSI_FILE, SmartPointerManager.createPointer(mdFile))
      }
    return file as XmlFile
  }

  fun findOffsetAttributes(tagElement: ModelTagElement): OffsetAttributes? {
    val baseElement = tagElement.baseElement ?: return null
    // Lines inside an opaque node are not mapped one by one, so the result is built from the
    // node's start line plus the element's offset within it.
    val adjustedStartLineInXml = transformedTopicXml.getStartLineInContent(baseElement)
    val opaqueRange = positionMapping.findOpaqueNode(adjustedStartLineInXml)
    return if (opaqueRange != null) {
      val lineOffsetFromStart = opaqueRange.relativeIndexOfLine(adjustedStartLineInXml)
      OffsetAttributes(opaqueRange.node,
                       LineColumn.of(opaqueRange.node.startLineNumber + lineOffsetFromStart, 0),
                       LineColumn.of(opaqueRange.node.startLineNumber + opaqueRange.height(), 0),
                       null,
      )
    } else {
      // Otherwise the nearest mapped node among the element and its ancestors is used; null if
      // none is mapped.
      OffsetAttributes.forNode(originalText, searchUpstairsForKnownNode(tagElement) ?: return null)
    }
  }

  /**
   * Returns the mapped node of the element itself or of its nearest ancestor known to the position mapping.
   */
  private fun searchUpstairsForKnownNode(tagElement: ModelTagElement): Node? {
    var cur: ModelTagElement? = tagElement
    while (cur != null) {
      // find yields null for unmapped elements, so the loop keeps climbing until it reaches a
      // mapped one or runs past the root.
      cur.let(positionMapping::find)?.let { return it }
      cur = cur.parent
    }
    return null
  }
}
