/*
 * Single-method contract turning a HelpModule into PdfBuildOptions; being a fun interface, a
 * lambda can implement it.
 */
package nebula.util.startup

import nebula.core.project.HelpModule

fun interface PdfOptionsFactory {
  fun createOptions(
    module: HelpModule,
  ): PdfBuildOptions
}
