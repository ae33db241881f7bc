/*
 * Runs each queued action in order, removing it from the list once it returns.
 */
package com.intellij.writerside.intentions

internal fun commit(commitActions: MutableList<() -> Unit>) {
  // process elements from queue
  val iterator = commitActions.iterator()
  while (iterator.hasNext()) {
    val commitAction = iterator.next()
    commitAction()
    iterator.remove()
  }
}
