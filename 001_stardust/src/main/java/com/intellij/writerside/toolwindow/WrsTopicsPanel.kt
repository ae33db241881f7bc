/*
 * Base for panels that publish their product and module ids to the IDE's UI data. Actions can then
 * read those ids from the data context. Subclasses supply the two ids and decide how the top
 * border is shown.
 */
package com.intellij.writerside.toolwindow

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import javax.swing.JPanel
import stardust.ui.tocTree.IStardustProductTree

abstract class WrsTopicsPanel : JPanel(), UiDataProvider {
    companion object {
        /**
         * Both key names start with the tree interface's class name and differ only by suffix, so
         * the two keys stay distinct.
         */
        val PANEL_PRODUCT_ID: DataKey<String> =
            DataKey.create(IStardustProductTree::class.java.name + ":panelProductId")
        val PANEL_MODULE_ID: DataKey<String> =
            DataKey.create(IStardustProductTree::class.java.name + ":panelModuleId")
    }

    abstract val productId: String
    abstract val moduleId: String

    abstract fun setShowTopBorder(showBorder: Boolean)

    /**
     * Every snapshot reads the current property values; nothing is cached here.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        sink.set(PANEL_PRODUCT_ID, productId)
        sink.set(PANEL_MODULE_ID, moduleId)
    }
}
