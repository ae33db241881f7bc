/*
 * Collects callbacks into a single element that can be serialized as frontend JSON.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

data class FrontendCallbacksGroup(
  val callbacks: List<FrontendCallback>,
) : FrontendJson
