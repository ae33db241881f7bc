// Stand-in for the host platform's SearchTarget: something whose usages can be searched.
package com.intellij.find.usages.api

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.search.SearchScope

interface SearchTarget {
  fun createPointer(): Pointer<out SearchTarget>

  fun presentation(): TargetPresentation

  val usageHandler: UsageHandler

  /** Null: no narrower scope than the one asked for. */
  val maximalSearchScope: SearchScope?
    get() = null
}
