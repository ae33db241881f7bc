package nebula.core.content.article.tags

import nebula.core.model.ModelBaseElement

/**
 * A procedure's children split into 3 main portions:
 *
 * - the [preface] — the part preceding the first step;
 * - the [contentInside] — the part from the first step to the last one;
 * - the [postface] — the part after the last step.
 *
 * @see [Procedure].
 */
data class ProcedureSteps(
  val preface: List<ModelBaseElement<*>>,
  val contentInside: List<ModelBaseElement<*>>,
  val postface: List<ModelBaseElement<*>>,
) {

  /** All [Step] elements found in the three portions. */
  val steps: List<Step> = (preface + contentInside + postface).filterIsInstance<Step>()

}
