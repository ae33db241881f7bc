/*
 * One scroll in a solution's file, with its new line offset.
 */
package stardust.ui.instantPreview

import java.nio.file.Path
import stardust.project.HelpSolution

internal data class ScrollEvent(val file: Path, val solution: HelpSolution, val newLineOffset: Int)
