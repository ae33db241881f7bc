package com.intellij.writerside.nebula.text

import com.intellij.lang.annotation.AnnotationHolder
import nebula.core.compiler.ProblemHolder

/**
 * A problem found by an [ArticleTextChecker].
 */
interface ArticleTextCheckerProblem {

    /**
     * Adds a checker problem description to the [problemHolder].
     */
    fun addToProblemHolder(problemHolder: ProblemHolder)

    /**
     * Adds a checker problem description to the [annotationHolder].
     */
    fun addToAnnotationHolder(annotationHolder: AnnotationHolder)
}
