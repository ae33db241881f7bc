/*
 * Shared helpers for cloud AI calls. A wrapper turns cloud failures into notifications or an
 * authorization prompt and returns null. A parser pulls fenced code blocks out of a model reply as
 * replacement items for a selection. There is also a quota lookup and a check that the AI
 * Assistant plugin is installed and enabled.
 */
@file:JvmName("GrazieActionUtilsKt")

package com.intellij.writerside.llm.grazie

import com.intellij.grazie.pro.auth.GrazieAuth
import com.intellij.grazie.pro.cloud.BackgroundCloudService
import com.intellij.grazie.pro.cloud.GrazieCloudConfig
import com.intellij.grazie.pro.cloud.GrazieCloudNotifications
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

import java.util.concurrent.CancellationException

import ai.grazie.model.cloud.exceptions.HTTPConnectionError
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.utils.mpp.money.Credit

/**
 * Every handled failure returns null, so callers must treat null as already reported. A successful
 * call also reports the connection as stable to the notifications.
 */
suspend fun <T> handleExceptions(project: Project, service: BackgroundCloudService?, logger: Logger, compute: suspend () -> T): T? = try {
  compute.invoke().also {
    GrazieCloudNotifications.Connection.connectionStable(project, service)
  }
}
catch (e: HTTPStatusException.AccessProhibited) {
  GrazieAuth.processAuthorizationError(sequenceOf(project))
  null
}
catch (e: HTTPStatusException) {
  GrazieCloudNotifications.Connection.connectionError(project, service, e)
  null
}
catch (e: HTTPConnectionError) {
  GrazieCloudNotifications.Connection.connectionError(project, service, e)
  null
}
catch (e: CancellationException) {
  throw e
}
catch (e: Throwable) {
  if (e is ControlFlowException)
    throw e
  logger.error(e)
  null
}

/**
 * Only text between fence lines is kept, and any language tag on an opening fence is ignored.
 * Blank blocks and an unclosed final block are dropped. For example, "Hi\n```md\nfoo\n```" yields
 * one item "foo\n" for selectionRange.
 */
fun responseToRephrasingList(response: String, selectionRange: TextRange, convertValueReplacement: (String) -> String = { v -> v }): List<ListItem> {
  val lines = response.lines()
  val codeBlockBuilder = StringBuilder()
  var insideCodeBlock = false

  val lst = buildList {
    for (line in lines) {
      if (line.trimStart().startsWith("```")) {
        if (insideCodeBlock) {
          if (codeBlockBuilder.isNotBlank()) {
            add(convertValueReplacement(codeBlockBuilder.toString()))
          }
          codeBlockBuilder.clear()
        }
        insideCodeBlock = !insideCodeBlock
        continue
      }

      if (insideCodeBlock)
        codeBlockBuilder.appendLine(line)
    }
  }

  return lst.map { ListItem(selectionRange, it) }
}

suspend fun getQuota(): Credit = GrazieCloudConfig.api().quota().get().current

fun ifAIAssistantAvailable(): Boolean {
  val llmPluginId = PluginId.getId("com.intellij.ml.llm")

  if (!PluginManagerCore.isPluginInstalled(llmPluginId) || PluginManagerCore.isDisabled(llmPluginId)) {
    return false
  }

  val llmPlugin = PluginManagerCore.getPlugin(llmPluginId)

  return llmPlugin != null && llmPlugin.isEnabled
}
