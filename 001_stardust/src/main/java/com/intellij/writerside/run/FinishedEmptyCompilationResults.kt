/*
 * Describes a compilation that is already finished with zero errors and carries only a build
 * instance id and the start/stop options it was given.
 */
package com.intellij.writerside.run

import nebula.core.compiler.report.MinimalCompilationResults
import nebula.util.startup.StarterStopper

internal class FinishedEmptyCompilationResults(
    private val id: String,
    private val startStopOptions: StarterStopper.StartStopOptions
) : MinimalCompilationResults {
    override val buildInstanceId: String get() = id
    override val options: StarterStopper.StartStopOptions get() = startStopOptions
    override fun compilationFinished(): Boolean = true
    override val errorCounter: Int get() = 0
}
