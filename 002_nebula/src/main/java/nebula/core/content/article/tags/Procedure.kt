/*
 * Splits a procedure's children around its first and last `Step`. For example, [p, Step, note,
 * Step, p] gives preface [p], inside [Step, note, Step] and postface [p].
 */
package nebula.core.content.article.tags

/**
 * Split the procedure tag into logical pieces.
 *
 * @see [ProcedureSteps]
 * @see [Step]
 */
fun Procedure.updateContent(): ProcedureSteps {
  children.let { contentChildren ->
    val startIndex = contentChildren.indexOfFirst { it is Step }
    val endIndex = contentChildren.indexOfLast { it is Step }
    // With no `Step` at all, every child becomes preface and the other two parts are empty.
    if (startIndex == -1) return ProcedureSteps(contentChildren, emptyList(), emptyList())

    return ProcedureSteps(
      preface = contentChildren.subList(0, startIndex),
      contentInside = contentChildren.subList(startIndex, endIndex + 1),
      postface = contentChildren.subList(endIndex + 1, contentChildren.size)
    )
  }
}
