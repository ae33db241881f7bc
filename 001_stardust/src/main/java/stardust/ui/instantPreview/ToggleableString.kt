/*
 * Holds the localized text for the on and off states.
 */
package stardust.ui.instantPreview

import org.jetbrains.annotations.Nls

data class ToggleableString(@get:Nls val whenTurnedOn: String, @get:Nls val whenTurnedOff: String)
