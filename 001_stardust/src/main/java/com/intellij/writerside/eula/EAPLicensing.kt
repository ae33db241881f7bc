/*
 * The early access agreement: shows the agreement text the plugin ships and remembers, in the
 * application's settings, that the user accepted it. Only the user's acceptance in the dialog
 * marks it as accepted.
 */
package com.intellij.writerside.eula

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JTextArea
import stardust.util.StardustBundle

object EAPLicensing {
  private const val ACCEPTED_KEY = "writerside.eula.accepted"
  private const val AGREEMENT_RESOURCE = "/eula/agreement.txt"

  /**
   * True once the user accepted the agreement in the dialog; the value survives restarts.
   */
  val isAccepted: Boolean
    get() = PropertiesComponent.getInstance().getBoolean(ACCEPTED_KEY)

  /**
   * Shows the agreement in a modal dialog and returns whether the user accepted it. Acceptance is
   * stored; declining or closing the dialog stores nothing, so the agreement is shown again next
   * time.
   */
  fun showAgreement(): Boolean {
    val accepted = AgreementDialog(agreementText()).showAndGet()
    if (accepted) {
      PropertiesComponent.getInstance().setValue(ACCEPTED_KEY, true)
    }
    return accepted
  }

  /**
   * Forgets the acceptance, so the agreement is shown on the next start.
   */
  fun resetEula() {
    PropertiesComponent.getInstance().unsetValue(ACCEPTED_KEY)
  }

  private fun agreementText(): String {
    val stream = EAPLicensing::class.java.getResourceAsStream(AGREEMENT_RESOURCE)
                 ?: error("The agreement text is not available in the resources: $AGREEMENT_RESOURCE")
    return stream.use { String(it.readAllBytes(), Charsets.UTF_8) }
  }

  private class AgreementDialog(private val text: String) : DialogWrapper(false) {
    init {
      title = StardustBundle.message("eula.dialog.title")
      setOKButtonText(StardustBundle.message("eula.dialog.accept"))
      setCancelButtonText(StardustBundle.message("eula.dialog.decline"))
      init()
    }

    override fun createCenterPanel(): JComponent {
      val textArea = JTextArea(text).apply {
        isEditable = false
        lineWrap = true
        wrapStyleWord = true
        caretPosition = 0
      }
      return JBScrollPane(textArea).apply { preferredSize = Dimension(600, 400) }
    }
  }
}
