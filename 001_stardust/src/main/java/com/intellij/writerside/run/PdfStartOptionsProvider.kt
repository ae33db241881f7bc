package com.intellij.writerside.run

import java.io.PrintStream
import nebula.util.startup.StarterStopper

/**
 * Binds initOptionsForPdf to a BuildPdfConfiguration receiver,
 * callable as a two-argument function.
 */
internal class PdfStartOptionsProvider(
  private val receiver: BuildPdfConfiguration,
) : (PrintStream, String?) -> StarterStopper.StartStopOptions {
  override fun invoke(stream: PrintStream, buildGroupId: String?): StarterStopper.StartStopOptions {
    return this.receiver.initOptionsForPdf(stream, buildGroupId);
  }
}
