/*
 * Application-level persistent state holding three folding flags, saved under the
 * WrsCodeFoldingSettings name in writerside.xml. getInstance returns the service that the options
 * page and the prolog folding builder both read.
 */
package com.intellij.writerside.folding

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@com.intellij.openapi.components.State(name = "WrsCodeFoldingSettings", storages = [Storage("writerside.xml")])
internal class WrsCodeFoldingSettings : SimplePersistentStateComponent<WrsCodeFoldingSettings.State>(State()) {

  /**
   * Every flag defaults to true until the user changes it.
   */
  class State : BaseState() {

    var collapseTopicRootElement by property(true)

    var collapseXmlProlog by property(true)

    var collapsePropertyElements by property(true)
  }

  /**
   * Loading a fresh State sets all three flags back to true.
   */
  fun reset() {
    loadState(State())
  }

  companion object {

    @JvmStatic
    fun getInstance(): WrsCodeFoldingSettings {
      return service<WrsCodeFoldingSettings>()
    }
  }
}
