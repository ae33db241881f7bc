package com.intellij.writerside.run

import java.io.PrintStream
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import nebula.util.startup.StarterStopper

/**
 * Function-reference object binding initOptionsForPdf to a BuildPdfConfiguration receiver,
 * callable as a two-argument function.
 */
internal class BuildPdfConfigurationGetStateClosure(
  receiver: Any?,
) : FunctionReferenceImpl(2, receiver, BuildPdfConfiguration::class.java, "initOptionsForPdf", "initOptionsForPdf(Ljava/io/PrintStream;Ljava/lang/String;)Lnebula/util/startup/StarterStopper\$StartStopOptions;", 0), (PrintStream, String?) -> StarterStopper.StartStopOptions {
  override fun invoke(p1: PrintStream, p2: String?): StarterStopper.StartStopOptions {
    // The receiver must be a BuildPdfConfiguration, or this cast throws.
    return (this.receiver as BuildPdfConfiguration).initOptionsForPdf(p1, p2);
  }
}
