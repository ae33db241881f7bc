// Stand-in for the host platform's FileDropHandler: takes files dropped on an editor (true when it handled them).
package com.intellij.openapi.editor

interface FileDropHandler {
  suspend fun handleDrop(e: FileDropEvent): Boolean
}
