/*
 * Holds settings for building a PDF. asFactory wraps them in a PdfOptionsFactory that returns this
 * same instance for every module.
 */
package nebula.util.startup

import nebula.core.project.HelpModule

data class PdfBuildOptions(
    val landscapeOrientation: Boolean,
    val layout: String,
    val header: String,
    val footer: String,
    val titlePageOptions: PdfTitlePageBuildOptions,
    val tocTitle: String
) {
    fun asFactory(): PdfOptionsFactory = object : PdfOptionsFactory {
        override fun createOptions(module: HelpModule): PdfBuildOptions = this@PdfBuildOptions
    }
}
