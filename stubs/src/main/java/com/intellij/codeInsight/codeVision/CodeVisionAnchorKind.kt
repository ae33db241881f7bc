// Stand-in for the host platform's CodeVisionAnchorKind: where code vision hints sit relative to their element.
package com.intellij.codeInsight.codeVision

enum class CodeVisionAnchorKind {
  Top, Right, NearScroll, Default
}
