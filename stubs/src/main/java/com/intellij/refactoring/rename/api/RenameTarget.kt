// Stand-in for the host platform's RenameTarget: something that can be renamed.
package com.intellij.refactoring.rename.api

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.search.SearchScope

interface RenameTarget {
  fun createPointer(): Pointer<out RenameTarget>

  val targetName: String

  /** Null: no narrower scope than the one asked for. */
  val maximalSearchScope: SearchScope?
    get() = null

  fun presentation(): TargetPresentation
}
