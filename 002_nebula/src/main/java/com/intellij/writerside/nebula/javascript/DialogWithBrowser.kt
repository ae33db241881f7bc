/*
 * Modal dialog whose only content is a JCEF browser component.
 */
package com.intellij.writerside.nebula.javascript

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.jcef.JBCefBrowser
import javax.swing.JComponent

private class DialogWithBrowser(val browser: JBCefBrowser) : DialogWrapper(true) {
    init {
        title = "JsLib"
        isModal = true
        // Runs last, after title and modality are set, and builds the panel through
        // createCenterPanel.
        init()
    }

    override fun createCenterPanel(): JComponent? = browser.component
}
