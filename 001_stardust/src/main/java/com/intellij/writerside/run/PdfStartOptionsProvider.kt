package com.intellij.writerside.run

import java.io.PrintStream
import nebula.util.startup.StarterStopper

/**
 * Binds initOptionsForPdf to a BuildPdfConfiguration receiver,
 * callable as a two-argument function.
 */
internal class PdfStartOptionsProvider(
  private val receiver: Any?,
) : (PrintStream, String?) -> StarterStopper.StartStopOptions {
  override fun invoke(p1: PrintStream, p2: String?): StarterStopper.StartStopOptions {
    // The receiver must be a BuildPdfConfiguration, or this cast throws.
    return (this.receiver as BuildPdfConfiguration).initOptionsForPdf(p1, p2);
  }
}
