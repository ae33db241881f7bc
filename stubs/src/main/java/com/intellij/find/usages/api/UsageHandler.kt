// Stand-in for the host platform's UsageHandler: how the usages of a search target are searched and shown.
package com.intellij.find.usages.api

interface UsageHandler {
  val searchString: String

  companion object {
    /** A handler that searches the usages of the target under its name, with no options. */
    @JvmStatic
    fun createEmptyUsageHandler(targetName: String): UsageHandler = object : UsageHandler {
      override val searchString: String = targetName
    }
  }
}
