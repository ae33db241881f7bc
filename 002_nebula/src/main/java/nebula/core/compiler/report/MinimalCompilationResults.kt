/*
 * Read-only view of one build run's id, options, error count and finish state.
 */
package nebula.core.compiler.report

import nebula.util.startup.StarterStopper

interface MinimalCompilationResults {
  val buildInstanceId: String
  val options: StarterStopper.StartStopOptions

  fun compilationFinished(): Boolean
  val errorCounter: Int
}
