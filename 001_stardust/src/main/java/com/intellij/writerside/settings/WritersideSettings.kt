/*
 * Application-wide Writerside settings, saved per OS to writerside.xml, where the component is its
 * own state bean. Most fields are BaseState delegated properties, so assigning them raises the
 * modification count the platform uses to detect changes. The TeamCity token is read and written
 * through the password safe and kept out of the XML. Text checker state maps a checker id to the
 * contexts it is enabled in, and changing the preview context also refreshes all preview windows.
 */
package com.intellij.writerside.settings

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Transient
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import stardust.project.HelpSolution

@State(name = "WritersideSettings", storages = [Storage(value = "writerside.xml", roamingType = RoamingType.PER_OS)])
class WritersideSettings : BaseState(), PersistentStateComponent<WritersideSettings>, TextCheckerAvailability {
  var enableScroll: Boolean by property(true)
  var ffmpegBinaryPath: String? by string()
  var topicFileDeletionConfirmation: TopicFileDeletionConfirmationType by enum(TopicFileDeletionConfirmationType.ASK)
  var textCheckerContexts: MutableMap<String, Set<TextCheckerAvailability.TextCheckerContext>> by map()

  // Stored in the password safe rather than in the settings file
  @get:Transient
  var teamcityToken: String?
    get() = PasswordSafe.instance.getPassword(WEBHELP_PROMOTION_TEAMCITY_TOKEN)
    set(value) = PasswordSafe.instance.setPassword(WEBHELP_PROMOTION_TEAMCITY_TOKEN, value)

  var tgdpTemplateSource: TGDPTemplateSource by enum(TGDPTemplateSource.DOWNLOADED)

  override fun getState(): WritersideSettings = this
  /**
   * getState returns this, so loaded values are copied field by field into the live instance
   * instead of swapping the object.
   */
  override fun loadState(state: WritersideSettings) = XmlSerializerUtil.copyBean(state, this)
  override fun isTextCheckerEnabled(id: String, context: TextCheckerAvailability.TextCheckerContext): Boolean {
    // A checker id with no entry counts as disabled in every context.
    val currentContexts = textCheckerContexts[id] ?: return false
    return currentContexts.contains(context)
  }

  fun updateTextCheckerContexts(id: String, context: TextCheckerAvailability.TextCheckerContext, enabled: Boolean) {
    val currentContexts = textCheckerContexts[id].orEmpty()
    val newContexts = when {
      // Set plus and minus return new sets, so enabling an already enabled context leaves the same
      // contents, and disabling an absent one is a no-op.
      enabled -> currentContexts + context
      else -> currentContexts - context
    }

    // Putting into the map bypasses the delegated setter, so the modification count is raised by
    // hand for the change to be saved.
    textCheckerContexts.put(id, newContexts)
    incrementModificationCount()

    when (context) {
      TextCheckerAvailability.TextCheckerContext.PREVIEW -> HelpSolution.refreshAllPreviewWindows()
      else -> Unit
    }
  }

  companion object {
    fun getInstance(): WritersideSettings = ApplicationManager.getApplication().getService(WritersideSettings::class.java)

    val WEBHELP_PROMOTION_TEAMCITY_TOKEN = CredentialAttributes(generateServiceName("Writerside", "WebHelp Promotion TeamCity Token"))
  }
}
