/*
 * Key pairing a compiler problem id with its severity.
 */
package stardust.ui.instantPreview

import nebula.core.compiler.ProblemId

internal data class ProblemKey(val id: ProblemId, val severity: ProblemId.SeverityLevel) {
    companion object {
        /**
         * Most severe first; equal severities fall back to category name, then to the id's text.
         */
        val comparator = compareByDescending<ProblemKey> { it.severity }.thenBy { it.id.categoryName }
            .thenBy { it.id.toString() }
    }
}
