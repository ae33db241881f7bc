// Stand-in for the host platform's Kotlin path and future helpers: createDirectories, outputStream, await.
@file:JvmName("PathKt")
package com.intellij.util.io

import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

fun Path.createDirectories(): Path = Files.createDirectories(this)

/** An output stream to the file, creating its folder; appends when [append]. */
fun Path.outputStream(append: Boolean = false): OutputStream {
  parent?.let { Files.createDirectories(it) }
  return if (append) Files.newOutputStream(this, StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE)
  else Files.newOutputStream(this)
}

/** Waits for the future and gives its result, throwing what it failed with. */
fun <T> Future<T>.await(): T {
  try {
    return get()
  }
  catch (e: ExecutionException) {
    throw e.cause ?: e
  }
}
