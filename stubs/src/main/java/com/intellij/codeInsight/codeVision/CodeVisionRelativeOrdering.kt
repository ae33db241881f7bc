// Stand-in for the host platform's CodeVisionRelativeOrdering: where a provider's hints go among others.
package com.intellij.codeInsight.codeVision

sealed class CodeVisionRelativeOrdering {
  object CodeVisionRelativeOrderingFirst : CodeVisionRelativeOrdering()

  object CodeVisionRelativeOrderingLast : CodeVisionRelativeOrdering()
}
