/*
 * Builds the Writerside insert popup's action-place name through ActionPlaces.getPopupPlace on
 * every read.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.actionSystem.ActionPlaces

object WritersideActionPlaces {
    @JvmStatic
    val INSERT_POPUP: String
        get() = ActionPlaces.getPopupPlace("WritersideInsertPopup")
}
