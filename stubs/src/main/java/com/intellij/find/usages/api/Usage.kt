// Stand-in for the host platform's Usage: one found usage of a search target.
package com.intellij.find.usages.api

import com.intellij.model.Pointer

interface Usage {
  fun createPointer(): Pointer<out Usage>

  /** Whether the usage is the declaration of the target. */
  val declaration: Boolean
}
