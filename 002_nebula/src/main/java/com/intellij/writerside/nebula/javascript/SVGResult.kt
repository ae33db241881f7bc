/*
 * Holds rendered SVG text or a list of problems. Failures carry an empty svg string.
 */
package com.intellij.writerside.nebula.javascript

class SVGResult private constructor(
  val svg: String,
  val errors: List<DetachedRuntimeProblem>,
) {
  val hasProblems: Boolean get() = errors.isNotEmpty()

  /**
   * The transform is skipped when svg is empty, so failures stay unchanged.
   */
  fun map(transform: (String) -> String): SVGResult = when {
    svg.isNotEmpty() -> SVGResult(transform(svg), errors)
    else -> this
  }

  companion object {
    fun Ok(svg: String): SVGResult = SVGResult(svg, emptyList())

    fun Fail(error: DetachedRuntimeProblem): SVGResult = SVGResult("", listOf(error))

    fun Fail(errors: List<DetachedRuntimeProblem>): SVGResult = SVGResult("", errors)
  }
}
