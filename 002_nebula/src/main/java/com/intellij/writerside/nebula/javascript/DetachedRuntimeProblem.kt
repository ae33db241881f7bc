/*
 * Keeps a problem ID and its arguments until a model element is known. It then turns them into a
 * runtime problem whose reported start line is moved down by the stored offset.
 */
package com.intellij.writerside.nebula.javascript

import com.intellij.openapi.util.text.LineColumn
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelElementLocation
import nebula.core.model.ModelTagElement
import nebula.core.model.getOriginalPsiFile

/**
 * A problem that is not bound to a location yet; [attachToLocation] binds it to a model element,
 * shifting the element's start line by [lineOffset].
 */
class DetachedRuntimeProblem(
    val id: ProblemId,
    val lineOffset: Int,
    vararg val parameters: String,
) {
    /**
     * Used for problems that need no line shift.
     */
    constructor(id: ProblemId, vararg parameters: String) : this(id, 0, *parameters)

    fun attachToLocation(element: ModelTagElement): RuntimeProblem {
        val psiElement = element.baseElement
        val containingFile = psiElement?.containingFile

        return RuntimeProblem.fromTemplate(
            id,
            explicitLocations = listOf(
                ModelElementLocation(
                    project = psiElement?.project,
                    filePath = (element.getOriginalPsiFile() ?: containingFile)?.virtualFile?.path,
                    fileName = element.containerFile.name,
                    textRange = element.textRange,
                    startLineColumn = element.startPosition
                        .run { LineColumn.of(line + lineOffset, column) },
                    null,
                )
            ),
            arguments = *parameters,
        )
    }
}
