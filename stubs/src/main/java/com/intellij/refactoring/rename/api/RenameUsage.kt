// Stand-in for the host platform's RenameUsage: a usage found when renaming a target.
package com.intellij.refactoring.rename.api

import com.intellij.model.Pointer

interface RenameUsage {
  fun createPointer(): Pointer<out RenameUsage>

  /** Whether the usage is the declaration of the target. */
  val declaration: Boolean
}
