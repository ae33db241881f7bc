/*
 * Each preview command serializes itself, type included, through one shared Gson.
 */
package com.intellij.writerside.http

import com.google.gson.Gson

sealed interface PreviewCommandJson {
  val type: String
  fun toJson(): String = myGson.toJson(this)

  companion object {
    private val myGson: Gson by lazy { Gson() }
  }
}
