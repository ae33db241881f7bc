/*
 * Provides two helpers for the DOM tree views. The first creates a library help instance for a
 * module, using its snippet-library name, and returns the instance's product profile. The second
 * shows a small titled popup at the mouse pointer with a single text field, and passes entered
 * text to a callback once it is confirmed and non-blank.
 */
package stardust.ui.views.dom.tree

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.createHelpInstance

import java.awt.BorderLayout
import java.awt.MouseInfo

import javax.swing.JPanel

import org.jetbrains.annotations.Nls

import stardust.project.HelpModule
import stardust.project.dom.config.containers.ProductProfile

/**
 * The snippet library name is used as both name and id, and no starter files are created. If the
 * created instance's source value is null, the call throws IllegalStateException, and the message
 * includes the instance data.
 */
fun HelpModule.findOrCreateSnippetLibrary(): ProductProfile {
  val snippetLibraryName = name.getSnippetLibraryName()
  val instanceData = InstanceData(
    name = snippetLibraryName,
    id = snippetLibraryName,
  )

  return instanceData.createHelpInstance(
    solution,
    this,
    isLibrary = true,
    createStarterFiles = false).src.value as ProductProfile?
         ?: throw IllegalStateException("Creation of snippet library failed from $instanceData")
}

fun showOneFieldTextPopup(@NlsSafe fieldName: String, @Nls fieldDescription: String, startingValue: String = "",
                          textResultConsumer: (String) -> Unit) {
  val textField = JBTextField().apply {
    emptyText.text = fieldDescription
    columns = 20
    text = startingValue
  }

  val pane = JPanel(BorderLayout()).apply {
    border = JBUI.Borders.empty(5)
    add(textField, BorderLayout.CENTER)
  }

  val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(pane, textField).
  setTitle(fieldName).
  setRequestFocus(true).
  setCancelOnClickOutside(true)
      .createPopup()

  // The popup is anchored at the pointer's current screen location rather than at any component.
  val point = MouseInfo.getPointerInfo().location.let { RelativePoint(it) }

  popup.show(point)

  // The listener fires when Enter is pressed in the field. Blank input is ignored and the popup
  // stays open. Otherwise the consumer runs first, and the popup is then closed with OK.
  textField.addActionListener {
    val inputText = textField.text
    if (inputText.isNotBlank()) {
      textResultConsumer(inputText)
      popup.closeOk(null)
    }
  }
}
