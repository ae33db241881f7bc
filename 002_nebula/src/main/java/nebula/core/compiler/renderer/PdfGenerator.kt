/*
 * Turns prepared article HTML into a PDF and an HTML file with an off-screen JCEF browser, adding
 * a table of contents and, optionally, a cover page. The content is rendered twice. The first
 * print goes to the final PDF path only so that collectPageNumbers can read each topic's page back
 * with PDFBox. The HTML is then rebuilt with those numbers, written to disk and printed over the
 * same file. The private extensions wrap CEF's load and print callbacks into a future and a
 * suspend function, so all steps run in order in one coroutine.
 */
package nebula.core.compiler.renderer

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.jcef.JBCefBrowser
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefPdfPrintCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.misc.CefPdfPrintSettings
import org.cef.network.CefRequest
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.jcef.JBCefBrowserBuilder
import com.intellij.writerside.nebula.javascript.JcefRequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.future.future
import kotlinx.html.a
import kotlinx.html.article
import kotlinx.html.body
import kotlinx.html.div
import kotlinx.html.h1
import kotlinx.html.head
import kotlinx.html.html
import kotlinx.html.img
import kotlinx.html.meta
import kotlinx.html.p
import kotlinx.html.section
import kotlinx.html.style
import kotlinx.html.title
import kotlinx.html.unsafe
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfData
import nebula.core.compiler.renderer.templates.ArticleCss
import nebula.core.compiler.renderer.templates.MainTitleCss
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.compiler.renderer.templates.TopicCss
import nebula.core.compiler.renderer.templates.replaceEmojiByUnicode
import nebula.util.startup.PdfBuildOptions
import nebula.util.startup.PdfTitlePageBuildOptions
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSBase
import org.apache.pdfbox.cos.COSInteger
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSObject
import org.apache.pdfbox.io.RandomAccessFile
import org.apache.pdfbox.multipdf.PDFMergerUtility
import org.apache.pdfbox.pdfparser.PDFParser
import org.apache.pdfbox.pdmodel.PDDocument
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.util.LinkedHashMap

private val logger: Logger by lazy { logger<PdfGenerator>() }

/**
 * Prints this browser to PDF, in a suspend function
 * @see CefBrowser.printToPDF
 */
private suspend fun CefBrowser.printToPdf(path: Path, printSettings: CefPdfPrintSettings) =
    suspendCancellableCoroutine<String> { continuation ->
        printToPDF(path.toString(), printSettings, object : CefPdfPrintCallback {
            // Resumes the caller with the path reported by CEF, or throws a RuntimeException in
            // it, which aborts the rest of promisePdfAndHtml.
            override fun onPdfPrintFinished(callbackPath: String, success: Boolean) {
                if (success) {
                    continuation.resume(callbackPath)
                } else {
                    continuation.resumeWithException(RuntimeException("Cannot print to PDF at $callbackPath"))
                }
            }
        })
    }

/**
 * Creates a [CefLoadHandlerAdapter] implementation via extension function on JBCefBrowser
 */
private fun JBCefBrowser.createLoadHandler(asyncResult: CompletableFuture<CefBrowser>): CefLoadHandlerAdapter =
    object : CefLoadHandlerAdapter() {
        // Removes this handler so that it completes its future only once and later loads in the
        // reused browser do not reach it.
        private fun disposeHandler() {
            jbCefClient.removeLoadHandler(this, cefBrowser)
        }

        override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
            logger.debug { "$this: onLoadEnd: status code: $httpStatusCode" }

            disposeHandler()
            asyncResult.complete(browser)
        }

        override fun onLoadError(
            browser: CefBrowser?,
            frame: CefFrame,
            errorCode: CefLoadHandler.ErrorCode,
            errorText: String,
            failedUrl: String
        ) {
            logger.debug { "$this: onLoadError: code: $errorCode, url: $failedUrl, error: $errorText" }

            disposeHandler()
            // Makes the await in waitForContentLoaded throw, which fails the future of
            // promisePdfAndHtml; the browser is then force-closed if CEF passed one.
            asyncResult.completeExceptionally(IllegalStateException("Browser load failed: $errorText"))
            browser?.close(true)
        }

        override fun onLoadStart(
            browser: CefBrowser,
            frame: CefFrame,
            transitionType: CefRequest.TransitionType
        ) {
            logger.debug { "$this: onLoadStart: transition: $transitionType" }
        }
    }

/**
 * The css list is mutable and shared: classes() appends to it while the TOC is built. When
 * targetDir is null, every output path resolves against the working directory.
 */
class PdfGenerator(
  private val scope: CoroutineScope,
  private val pdfData: List<PdfData>,
  private val content: String,
  private val css: MutableList<PdfCss>,
  private val imports: String = "",
  internal val filename: String,
  private val targetDir: Path? = null,
  internal val options: PdfBuildOptions
) {

  /**
   * Temporary cover output, resolved like the main PDF and deleted once it has been merged.
   */
  private val coverPdfName: String = "cover.pdf"
  internal val coverOptions: PdfTitlePageBuildOptions = options.titlePageOptions

  // Header and footer paddings depend on the page orientation
  private fun pdfPrintSettings(): CefPdfPrintSettings {
      val pdfPrintSettings = CefPdfPrintSettings()
      pdfPrintSettings.print_background = true
      pdfPrintSettings.landscape = options.landscapeOrientation

      // CUSTOM makes CEF use the margin values below; printSinglePdf, the only caller, then
      // replaces margin_left.
      pdfPrintSettings.margin_type = CefPdfPrintSettings.MarginType.CUSTOM
      pdfPrintSettings.margin_top = 0.75
      pdfPrintSettings.margin_bottom = 0.75
      pdfPrintSettings.margin_left = 0.6
      pdfPrintSettings.margin_right = 0.6

      // These percentages inset the header and footer text: portrait gives padding-left 9% and
      // padding-right 8.8%, landscape gives 7% and 7.7%.
      val left = if (options.landscapeOrientation) 7 else 9
      val right = if (options.landscapeOrientation) 7.7 else 8.8

      pdfPrintSettings.display_header_footer = true
      pdfPrintSettings.header_template = """"<p style="font-size:11px;
                                color:gray;
                                padding-left:${left}%;
                                padding-right:${right}%;
                                margin-top:13px;
                                width:100%;">${options.header}
                              </p>"""
      // options.footer goes on the left; Chromium's print templates fill the span with class
      // pageNumber with the current page number.
      pdfPrintSettings.footer_template = """<p style="width:100%;
                                margin-bottom:13px;
                                font-size:11px;">
                                <span style="float:left;color:gray;padding-left:${left}%;">${options.footer}</span>
                                <span class="pageNumber" style="float:right;font-size:12px;padding-right:${right}%;"></span>
                              </p>"""

      return pdfPrintSettings
    }

  /**
   * Runs the whole build in scope and returns a future that completes with true, or completes
   * exceptionally if any load, print, parse or file step throws. The target directory is created
   * before the coroutine starts, so a failure there is thrown from this call and does not go
   * through the future.
   */
  fun promisePdfAndHtml(): CompletableFuture<Boolean> {
    if (targetDir != null) Files.createDirectories(targetDir)

    return scope.future {
      val pdfName = "$filename.pdf"

      // One off-screen browser is reused for every print in this build.
      val jbCefBrowserBuilder = JBCefBrowserBuilder()
        .setOffScreenRendering(true)
        .setCreateImmediately(true)

      val browser = jbCefBrowserBuilder.build()

      try {
        // first pass renders the PDF only to collect page numbers for the TOC
        val intermediatePdf = wrapToHtmlWithCss(content, css, imports, mapOf())

        // Printed to the final PDF path because collectPageNumbers reads exactly that file; the
        // second print overwrites it.
        printSinglePdf(browser, intermediatePdf, pdfName)
        logger.info("Intermediate PDF file generation completed.")

        // The stack trace is printed and the same error is rethrown, which fails the future.
        val pageNumbers = runCatching { collectPageNumbers() }.getOrElse { error ->
          error.printStackTrace()
          throw error
        }

        val finalContent = wrapToHtmlWithCss(content, css, imports, pageNumbers)
        // write html file
        writeHtml(finalContent)
        logger.info("Html file had been written.")

        // The page numbers in the TOC and in the footer both come from this print, made before any
        // cover page is prepended.
        printSinglePdf(browser, finalContent, pdfName)

        if (coverOptions.addCover) {
          val cover = createCoverPage()
          logger.info("Intermediate PDF file with TOC and page numbers generation completed.")

          // The cover is printed without header or footer and with a left margin of 0.5 instead of
          // the default 0.4.
          printSinglePdf(browser, cover, coverPdfName, false, 0.5)
          logger.info("Cover PDF page generation completed.")

          mergePdfAndCover(pdfName)
        }
      } finally {
        // Runs in finally, so the native browser is closed whether the build succeeded or threw.
        browser.cefBrowser.doClose()
        logger.info("JBCefBrowser closed, PDF generation completed: $browser")
      }

      true
    }
  }

  private fun mergePdfAndCover(pdfName: String) {
    val contentPdfFile = (targetDir?.resolve(pdfName) ?: Paths.get(pdfName)).toFile()
    val coverPdfFile = (targetDir?.resolve(coverPdfName) ?: Paths.get(coverPdfName)).toFile()

    val pdfMerger = PDFMergerUtility()
    // The destination is the content file itself and the cover is added as the first source, so
    // the merged result replaces the content PDF with the cover pages at the front.
    pdfMerger.destinationFileName = contentPdfFile.toString()

    pdfMerger.addSource(coverPdfFile)
    pdfMerger.addSource(contentPdfFile)
    pdfMerger.mergeDocuments()

    // remove cover page, it is merged with the rest
    Files.delete(coverPdfFile.toPath())
  }

  private fun writeHtml(finalContent: String) {
    val htmlName = "$filename.html"
    val path = targetDir?.resolve(htmlName) ?: Paths.get(htmlName)
    Files.writeString(path, finalContent, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
  }

  /**
   * Maps each topic id, in pdfData order, to a 1-based page. For each id it looks the name up in
   * the Dests entry of the catalog and takes the first element of the destination array, the page
   * reference. It finds the object with that object number and adds 1 to its StructParents
   * integer, so StructParents 2 gives page 3. If any step is missing or has another type, the id
   * is left out of the map.
   */
  private fun collectPageNumbers(): Map<String, Int> {
    val pdfName = "$filename.pdf"
    val pdfPath = targetDir?.resolve(pdfName) ?: Paths.get(pdfName)
    val finalTopicIds: List<String> = pdfData.map { it.id }
    val pageNumbers: MutableMap<String, Int> = LinkedHashMap()

    // extract page numbers
    RandomAccessFile(pdfPath.toFile(), "r").use { access ->
      val parser = PDFParser(access)
      // Both use blocks close the file before the second print overwrites it.
      parser.parse()
      PDDocument(parser.document).use { pdDoc ->
        val destinations: COSBase? = pdDoc.document.catalog.getItem(COSName.DESTS)
        val allObj = pdDoc.document.objects
        finalTopicIds.forEach { id ->
          (((destinations as? COSObject)?.getItem(COSName.getPDFName(id)) as? COSArray)
            ?.get(0) as? COSObject)
            ?.objectNumber
            ?.let { number ->
              allObj!!.find { cosObject -> cosObject.objectNumber == number }
                ?.getItem(COSName.getPDFName("StructParents"))
            }?.let { nextItem ->
              (nextItem as? COSInteger)?.let { pageNumber ->
                pageNumbers[id] = pageNumber.intValue() + 1
              }
            }
        }
      }
    }

    return pageNumbers
  }

  /**
   * Loads the content, waits for the load to end, prints to targetDir/pdfName and returns the path
   * reported by CEF. Callers can change only the header/footer display and the left margin.
   */
  private suspend fun printSinglePdf(
          browser: JBCefBrowser,
          content: String, pdfName: String,
          displayHeadersFooters: Boolean = true,
          marginLeft: Double = 0.4
  ): String {
    val cefBrowser = waitForContentLoaded(browser, content)

    val pdfPath = targetDir?.resolve(pdfName) ?: Paths.get(pdfName)

    val printSettings = pdfPrintSettings()
    printSettings.display_header_footer = displayHeadersFooters
    printSettings.margin_left = marginLeft

    return cefBrowser.printToPdf(pdfPath, printSettings)
  }

  /**
   * Adds a one-shot load handler before loadHTML, so that the end or error of this load reaches
   * it. It then suspends until onLoadEnd completes the future with the CefBrowser or onLoadError
   * fails it.
   */
  private suspend fun waitForContentLoaded(browser: JBCefBrowser, content: String): CefBrowser {
    val cefBrowser = browser.cefBrowser
    val jbCefClient = browser.jbCefClient
    val loadHandlerArrived = CompletableFuture<CefBrowser>()
    val loadHandler = browser.createLoadHandler(loadHandlerArrived)
    jbCefClient.addLoadHandler(loadHandler, cefBrowser)
    jbCefClient.addRequestHandler(JcefRequestHandler(logger), cefBrowser)
    browser.loadHTML(content)
    browser.createImmediately()

    return loadHandlerArrived.await()
  }

  private fun createCoverPage(): String {
    return createHTML(false).html {
      head {
        style {
          unsafe(CoverFontCssWriter)
        }
      }
      body {
        attributes["style"] = "font-family:JetBrains Sans,serif;"

        section {
          div {
            attributes["style"] = "position:fixed;top:20vh;"
            if (!StringUtil.isEmptyOrSpaces(coverOptions.logo)) {
              img {
                attributes["src"] = coverOptions.logo
                attributes["style"] = "height:45px"
              }
            }
            h1 {
              attributes["style"] = "font-size:40px;text-align:left;"
              unsafe(CoverTitleWriter(this@PdfGenerator))
            }
            p {
              attributes["style"] = "font-size:18px;text-align:left;margin-block-start:0.9em;font-weight:370;"
              unsafe(CoverDescriptionWriter(this@PdfGenerator))
            }
          }
          div {
            attributes["style"] = "position:fixed;bottom:0;"
            p {
              attributes["style"] = "font-size:16px;text-align:left;color:gray;"
              unsafe(CoverCopyrightWriter(this@PdfGenerator))
            }
          }
        }
      }
    }
  }

  /**
   * Builds one TOC entry per pdfData item, linking to "#id" and showing the page from pageNumbers.
   * If the escaping or the emoji conversion returns null, the link has no text. Each classes()
   * call also records its style in css.
   */
  private fun createToc(pageNumbers: Map<String, Int>): String {
    return createHTML(false).section(classes(TopicCss)) {
      div {
        article(classes(ArticleCss)) {
          h1(classes(MainTitleCss)) {
            unsafe(TocTitleWriter(this@PdfGenerator))
          }
          pdfData.forEach {
            val finalId = it.id
            div(classes = "entry") {
              div(classes = "toc-link-container") {
                a(classes = "toc-link") {
                  attributes["href"] = "#$finalId"
                  ArticleRenderUtils.escapePotentiallyEscapedText(it.title)?.let { title ->
                    title.replaceEmojiByUnicode()?.let { result ->
                      unsafe(TocEntryTitleWriter(result))
                    }
                  }
                }
              }
              div(classes = "page") {
                unsafe(TocPageNumberWriter(pageNumbers, finalId))
              }
            }
          }
        }
      }
    }
  }

  /**
   * For example, "Line one\nLine two" becomes "Line one<br>Line two". Only \n is replaced, and as
   * a member extension it needs a PdfGenerator receiver, as in with(generator).
   */
  internal fun String.adaptForHtml() = replace("\n", "<br>")

  /**
   * Appends each style to css, duplicates included, and returns the style names joined by single
   * spaces.
   */
  private fun classes(vararg styles: PdfCss): String = styles.joinToString(" ") {
    css.add(it)
    it.name
  }

  /**
   * Callers pass this.css, so the parameter is the same list that classes() appends to. The head
   * gets the imports, the style block and the filename as title; the body gets the TOC followed by
   * the content.
   */
  private fun wrapToHtmlWithCss(
          content: String,
          css: MutableList<PdfCss>,
          imports: String = "",
          pageNumbers: Map<String, Int>
  ): String {
    // Must come before the CSS join on the next line, because createToc adds its styles to the
    // list through classes(); toSet then drops the duplicates gathered over both passes.
    val toc = createToc(pageNumbers)
    val set = css.toSet().joinToString("\n") { it.value }
    val cssWrapped = createHTML(false).style {
      unsafe(CssWriter(set))
    }

    return "<!DOCTYPE html>" + createHTML(false).html {
      head {
        meta { charset = "UTF-8" }

        unsafe(ImportsAndCssWriter(imports, cssWrapped))
        title {
          unsafe(DocumentTitleWriter(this@PdfGenerator))
        }
      }
      body {
        div {
          unsafe(TocAndContentWriter(toc, content))
        }
      }
    }
  }
}
