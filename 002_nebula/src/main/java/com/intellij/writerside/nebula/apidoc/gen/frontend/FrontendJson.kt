/*
 * Common type for the frontend elements, giving each of them JSON serialization and a collapse
 * flag.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

import com.google.gson.Gson

sealed interface FrontendJson {
  fun toJson(): String = Gson().toJson(this)

  fun shouldBeCollapsed(): Boolean = false
}
