/*
 * Delegates every progress-indicator call to the wrapped indicator and cancels it on close;
 * empty() wraps an EmptyProgressIndicator.
 */
package com.intellij.writerside.http

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.StandardProgressIndicator
import java.io.Closeable

internal class SocketPreviewIndicator(private val indicator: StandardProgressIndicator) : Closeable, StandardProgressIndicator by indicator {
  companion object {
    fun empty(): SocketPreviewIndicator = SocketPreviewIndicator(EmptyProgressIndicator())
  }

  override fun close() {
    indicator.cancel()
  }
}
