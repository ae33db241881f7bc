/*
 * Keeps one application-wide flag, whether the welcome tab has been shown, and the platform
 * persists it under the WritersideOptions state name. The platform calls loadState with saved data
 * and getState when saving, and callers reach the flag through getInstance().options.
 */
package com.intellij.writerside.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@Service
@State(name = "WritersideOptions", storages = [Storage("\$CACHE_FILE\$")])
class WritersideOptionsService : PersistentStateComponent<WritersideOptionsService.WritersideOptions> {
  data class WritersideOptions(
    var welcomeTabDisplayed: Boolean = false
  )

  var options: WritersideOptions = WritersideOptions()

  override fun loadState(state: WritersideOptions) {
    /**
     * The loaded object replaces the current one whole; it is not merged into it.
     */
    options = state
  }

  override fun getState(): WritersideOptions {
    return options
  }

  companion object {
    fun getInstance(): WritersideOptionsService? {
      return ApplicationManager.getApplication().getService(WritersideOptionsService::class.java)
    }
  }
}
