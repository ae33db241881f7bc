/*
 * Application service that reports whether code runs in the standalone Writerside IDE; the two
 * nested classes give fixed answers, and getInstance returns whichever one is registered.
 */
package com.intellij.writerside

import com.intellij.openapi.application.ApplicationManager

interface WritersideStandaloneIdeChecker {
  fun isStandaloneWritersideIde(): Boolean

  companion object {
    fun getInstance(): WritersideStandaloneIdeChecker =
      ApplicationManager.getApplication().getService(WritersideStandaloneIdeChecker::class.java)
  }

  class PluginMode : WritersideStandaloneIdeChecker {
    override fun isStandaloneWritersideIde(): Boolean = false
  }

  class StandaloneIdeMode : WritersideStandaloneIdeChecker {
    override fun isStandaloneWritersideIde(): Boolean = true
  }
}
