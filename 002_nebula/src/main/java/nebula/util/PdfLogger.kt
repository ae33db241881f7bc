package nebula.util

import com.intellij.openapi.diagnostic.Logger

/**
 * Trace of the PDF build steps; written only when debug logging is enabled for this category.
 */
private val PDF_LOG: Logger by lazy { Logger.getInstance("Nebula.Pdf") }

fun logPdf(message: String) {
    PDF_LOG.debug(message)
}
