/*
 * Fixed MinimalCompilationResults whose id, options, finished flag and error count are set at
 * construction and returned unchanged by the interface members.
 */
package nebula.core.compiler.report

import nebula.util.startup.StarterStopper

class FinishedCompilationResults(private val id: String,
                                 private val startStopOptions: StarterStopper.StartStopOptions,
                                 private val isFinished: Boolean,
                                 override val errorCounter: Int) : MinimalCompilationResults {

  override val buildInstanceId: String
    get() = id

  override val options: StarterStopper.StartStopOptions
    get() = startStopOptions

  override fun compilationFinished(): Boolean {
    return isFinished
  }
}
