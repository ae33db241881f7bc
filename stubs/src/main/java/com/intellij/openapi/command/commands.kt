// Stand-in for the host platform's Kotlin command helper executeCommand.
@file:JvmName("CommandsKt")
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

fun <T> executeCommand(project: Project? = null, name: String? = null, groupId: Any? = null, command: () -> T): T {
  var result: Any? = null
  CommandProcessor.getInstance().executeCommand(project, { result = command() }, name, groupId)
  @Suppress("UNCHECKED_CAST")
  return result as T
}
