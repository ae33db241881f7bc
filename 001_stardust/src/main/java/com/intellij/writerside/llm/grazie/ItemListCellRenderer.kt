/*
 * Renders each list row by returning a prebuilt editor panel at the same index and tinting it with
 * the list's selection or normal background.
 */
package com.intellij.writerside.llm.grazie

import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

class ItemListCellRenderer(val listItemPanels: List<ListItemPanelWithEditor>) :
    ListCellRenderer<ListItem> {
    override fun getListCellRendererComponent(
        list: JList<out ListItem>?,
        value: ListItem?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): Component {
        // The value argument is ignored. listItemPanels must hold a panel for every index the list
        // renders, or this throws an out-of-bounds exception.
        val panel: ListItemPanelWithEditor = listItemPanels[index]
        if (isSelected) {
            list?.selectionBackground?.let { selected -> panel.setBackgroundColor(selected) }
        } else {
            list?.background?.let { bg -> panel.setBackgroundColor(bg) }
        }
        return panel
    }
}
