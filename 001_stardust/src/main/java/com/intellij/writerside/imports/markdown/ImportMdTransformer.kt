/*
 * Rewrites local link and image targets in a Markdown document and copies all other text through
 * unchanged. flexmark parses the raw text, and the visitor sends each Link, Image, HtmlBlock and
 * HtmlInline node to a matching visit. Each visit writes the raw text from rawPointer up to the
 * node's start, then writes the rewritten node and moves rawPointer past it, so the output stays
 * in document order. Targets go through transformUrlAsPath, and image files that it finds are also
 * added to collectedLocalMedia.
 */
package com.intellij.writerside.imports.markdown

import com.intellij.util.withPath
import com.vladsch.flexmark.ast.HtmlBlock
import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeVisitor
import com.vladsch.flexmark.util.ast.VisitHandler
import com.vladsch.flexmark.util.sequence.BasedSequence
import java.io.IOException
import java.io.Reader
import java.io.Writer
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.extension
import kotlin.io.path.isDirectory

/**
 * Receives a resolved file on disk and returns the string that replaces its reference in the
 * output.
 */
typealias CopyTransformer = (source: Path) -> String

class ImportMdTransformer(
  from: Reader,
  val to: Writer,
  val currentFile: Path,
  val webRoot: Path,
  private val topicRenaming: CopyTransformer,
  private val imageRenaming: CopyTransformer
) {

  /**
   * Allows spaces inside link and image URLs, which transformUrlAsPath then retries as %20 when it
   * parses them.
   */
  private val parser = Parser.builder()
    .also { it[Parser.SPACE_IN_LINK_URLS] = true }
    .build()

  private val visitor = NodeVisitor(
    VisitHandler(Link::class.java) { visit(it) },
    VisitHandler(Image::class.java) { visit(it) },
    VisitHandler(HtmlBlock::class.java) { visit(it) },
    VisitHandler(HtmlInline::class.java) { visit(it) },
  )
  /**
   * Node offsets from the parser index into this string, so every write slices it.
   */
  private val rawText = from.readText()

  /**
   * Pointer to the current position in rawText
   */
  private var rawPointer = 0

  private var used = false

  val collectedLocalMedia = mutableListOf<Path>()

  @Throws(IOException::class)
  fun transform() {
    // rawPointer and collectedLocalMedia are never reset, so a second run would produce wrong
    // output.
    if (used) throw IllegalStateException("This transformer was already used")
    used = true
    // Parse or visit errors are printed, not thrown, and the final write then copies everything
    // after the last handled node without rewriting it.
    try {
      val doc = parser.parse(rawText)
      visitor.visit(doc)
    } catch (e: Throwable) {
      println(e)
    }
    to.write(rawText, rawPointer, rawText.length - rawPointer)
  }

  private fun visit(link: Link) {
    val start = link.startOffset
    to.write(rawText, rawPointer, start - rawPointer)
    rawPointer = start
    // Link text may hold images or HTML, which are rewritten by their own visits.
    visitor.visitChildren(link)
    val textEnd = link.textClosingMarker.startOffset
    to.write(rawText, rawPointer, textEnd - rawPointer)
    // The text has already been written up to its closing marker, so it is emptied here to keep
    // charsFromSegments from writing it a second time.
    link.textOpeningMarker = BasedSequence.of("")
    link.text = BasedSequence.of("")
    val newUrl = transformUrlAsPath(link.url.toString(), topicRenaming)
    link.setUrlChars(BasedSequence.of(newUrl))
    link.urlOpeningMarker = BasedSequence.of("")
    // When there is a title, a space keeps it apart from the new URL.
    link.urlClosingMarker = BasedSequence.of(if (link.title.isNotEmpty()) " " else "")

    to.write(link.charsFromSegments.toString())
    rawPointer = link.endOffset
  }

  private fun visit(img: Image) {
    val start = img.startOffset
    to.write(rawText, rawPointer, start - rawPointer)

    val newUrl = transformUrlAsPath(img.url.toString()) {
      // The original resolved path is recorded before renaming, and only for files that
      // tryToGuessActualFilename found.
      collectedLocalMedia.add(it)
      imageRenaming(it)
    }
    img.setUrlChars(BasedSequence.of(newUrl))
    img.urlOpeningMarker = BasedSequence.of("")
    img.urlClosingMarker = BasedSequence.of(if (img.title.isNotEmpty()) " " else "")

    to.write(img.charsFromSegments.toString())
    rawPointer = img.endOffset
  }

  private fun visit(inlineHtml: HtmlInline) {
    val start = inlineHtml.startOffset
    to.write(rawText, rawPointer, start - rawPointer)
    val html = inlineHtml.chars.toString()
    to.write(transformHtml(html))
    rawPointer = inlineHtml.endOffset
  }

  private fun visit(htmlBlock: HtmlBlock) {
    val start = htmlBlock.startOffset
    to.write(rawText, rawPointer, start - rawPointer)
    val html = htmlBlock.chars.toString()
    to.write(transformHtml(html))
    rawPointer = htmlBlock.endOffset
  }

  /**
   * Finds whichever of an img src or an a href comes first from i, copies the text up to its
   * opening quote, and then swaps the quoted value. Example: for <a x href="b.md">, the copy
   * covers <a x href=", then b.md is rewritten, and the closing quote is appended.
   */
  private fun transformHtml(input: String): String {
    val sb = StringBuilder()
    var i = 0
    val len = input.length
    while (i < len) {
      val imgMatch = IMG_SRC_PATTERN.find(input, i)
      val hrefMatch = A_HREF_PATTERN.find(input, i)
      val nextMatch = listOfNotNull(imgMatch, hrefMatch).minByOrNull { it.range.first }
      if (nextMatch == null) {
        sb.append(input.substring(i))
        break
      }
      val quoteStart = nextMatch.range.last + 1
      val quoteEnd = input.indexOf('"', quoteStart)
      sb.append(input.substring(i, quoteStart))
      i = quoteStart

      // If the value has no closing quote it stays as it is, and scanning resumes after the
      // opening quote.
      if (quoteEnd == -1) {
        continue
      }

      val tag = nextMatch.groups[1]!!.value.lowercase()
      val oldUrl = input.substring(quoteStart, quoteEnd)
      val newUrl = when (tag) {
        "a" -> {
          transformUrlAsPath(oldUrl, topicRenaming)
        }

        "img" -> {
          transformUrlAsPath(oldUrl) {
            collectedLocalMedia.add(it)
            imageRenaming(it)
          }
        }

        else -> oldUrl
      }
      sb.append(newUrl)
      sb.append('"')
      i = quoteEnd + 1
    }
    return sb.toString()
  }

  private fun tryParseURI(s: String): URI? {
    return try {
      URI(s)
    } catch (e: Throwable) {
      null
    }
  }

  /**
   * Returns the input unchanged when it is empty, is an absolute URI, cannot become a path, or
   * names no existing file. Example: "my img.png" fails to parse as a URI, but "my%20img.png"
   * parses and has the path "my img.png".
   */
  private fun transformUrlAsPath(uriString: String, renamePath: CopyTransformer): String {
    if (uriString.isEmpty()) return uriString
    var uri: URI? = tryParseURI(uriString)
    if (uri == null) {
      uri = tryParseURI(uriString.replace(" ", "%20"))
    }
    if (uri?.isAbsolute == true) return uriString

    val path = try {
      uri?.path?.let { Paths.get(it) } ?: Paths.get(uriString)
    } catch (e: Throwable) {
      return uriString
    }

    val physicalPath = tryToGuessActualFilename(path) ?: return uriString

    val newPath = renamePath(physicalPath)
    if (uri != null) {
      // The parsed URI keeps its other parts, and only the path is replaced.
      return uri.withPath(newPath).toString()
    }
    return newPath
  }

  private inline fun <N : Node> replace(node: N, body: (String) -> String) {
    val start = node.startOffset
    to.write(rawText, rawPointer, start - rawPointer)
    to.write(body(node.chars.toString()))
    rawPointer = node.endOffset
  }

  private inline fun <T : R, R> T.letIf(condition: Boolean, block: T.() -> R): R =
    if (condition) block() else this

  /**
   * An absolute link is resolved under webRoot, and a relative one against the current file's
   * folder. A directory maps to its index.md. A missing name with no extension tries .md and then
   * .html, so "guide" becomes guide.md if that file exists.
   */
  private fun tryToGuessActualFilename(linkPath: Path): Path? {
    val pathInWebRoot = if (linkPath.isAbsolute) {
      webRoot.resolve(linkPath.root.relativize(linkPath))
    } else {
      currentFile.parent?.resolve(linkPath) ?: return null
    }
    val absoluteLinkPath = pathInWebRoot.normalize()

    val fileToCheck =
      if (absoluteLinkPath.isDirectory()) absoluteLinkPath.resolve("index.md") else absoluteLinkPath

    if (fileToCheck.exists()) return fileToCheck
    if (fileToCheck.extension.isEmpty()) {
      for (suffix in listOf("md", "html")) {
        val path = fileToCheck.resolveSibling("${fileToCheck.fileName}.$suffix")
        if (path.exists()) return path
      }
    }
    return null
  }

  /**
   * Group 1 holds the tag name that transformHtml switches on, and each match ends just after the
   * opening quote.
   */
  private val IMG_SRC_PATTERN =
    Regex("""<(img)[^>]+src="""")
  private val A_HREF_PATTERN =
    Regex("""<(a)[^>]+href="""")

}
