package nebula.util.startup

import nebula.core.project.HelpModule

/**
 * Factory that creates [PdfBuildOptions] from the module's PDF options for the given [fileName].
 */
class CliOptionsFactory(private val fileName: String) : PdfOptionsFactory {
    /**
     * Looks up the module's options for fileName on every call; nothing is cached here.
     */
    override fun createOptions(module: HelpModule): PdfBuildOptions =
        module.getPdfOptions(fileName).pdfOptions
}
