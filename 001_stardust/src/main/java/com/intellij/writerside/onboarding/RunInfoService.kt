/*
 * Records, once per service instance, how the plugin version compares with the last stored one.
 * The stored version is read in the field initializers, before init overwrites it with the current
 * version. As a result isUpdated and isFirstRun describe the previous run.
 */
package com.intellij.writerside.onboarding

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.PluginId

@Service(Service.Level.APP)
class RunInfoService {
  private val propComponent = PropertiesComponent.getInstance()

  /**
   * Empty when the plugin is not found; that still counts as an update unless the stored value is
   * also empty.
   */
  private val currentRunVersion: String =
    PluginManagerCore.getPlugin(PluginId.getId("com.jetbrains.writerside"))?.version ?: ""
  private val prevRunVersion: String? = propComponent.getValue(WRITERSIDE_LAST_RUN_VERSION)
  val isUpdated: Boolean get() = prevRunVersion != currentRunVersion
  /**
   * Read before init stores the current version, because fields initialise in declaration order.
   */
  val isFirstRun: Boolean =
    propComponent.getValue(WRITERSIDE_LAST_RUN_VERSION) == null

  init {
    propComponent.setValue(WRITERSIDE_LAST_RUN_VERSION, currentRunVersion)
  }


  companion object {
    private const val WRITERSIDE_LAST_RUN_VERSION = "WRITERSIDE_LAST_RUN_VERSION"
  }
}
