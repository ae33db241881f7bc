/*
 * Turns a pending JavaScript result into an SVGResult. A non-null value becomes Ok; a null value
 * or a thrown exception becomes an INT009 failure carrying the error text.
 */
@file:JvmName("JsResultKt")

package com.intellij.writerside.nebula.javascript

import java.util.concurrent.CompletionStage

import nebula.core.compiler.ProblemId

fun CompletionStage<JsResult>.toSvgResult(): CompletionStage<SVGResult> = this
  .thenApply { result ->
    when {
      result.value != null -> SVGResult.Ok(result.value)
      else -> SVGResult.Fail(DetachedRuntimeProblem(ProblemId.Internal.INT009, *arrayOf(result.error.toString())))
    }
  }
  .exceptionally { e ->
    val message = e.message
    val error = when {
      message?.startsWith("org.jetbrains") == true -> {
        // Drops everything up to the first ": ", so "org.jetbrains.X: bad input" yields "bad
        // input".
        val startIndex = (message.indexOf(": ") + ": ".length)
        message.substring(startIndex)
      }
      message != null -> message
      else -> "Unspecified error message"
    }
    SVGResult.Fail(DetachedRuntimeProblem(ProblemId.Internal.INT009, *arrayOf(error)))
  }
