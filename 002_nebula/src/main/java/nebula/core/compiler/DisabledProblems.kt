/*
 * Defines the fixed array of problem ids marked as disabled for external users. The ids are drawn
 * from the content, internal, markup, property bundle, reference, shortcut and visual aid groups.
 */
package nebula.core.compiler

import nebula.core.compiler.ProblemId.Content
import nebula.core.compiler.ProblemId.Internal
import nebula.core.compiler.ProblemId.Markup
import nebula.core.compiler.ProblemId.PropertyBundle
import nebula.core.compiler.ProblemId.Reference
import nebula.core.compiler.ProblemId.Shortcut
import nebula.core.compiler.ProblemId.VisualAid

/**
 * Holds 23 ids, grouped by category. It is a plain Array, so its entries can be reassigned by any
 * code holding it.
 */
val problemsDisabledForExternalUsers: Array<ProblemId> = arrayOf(
    Content.CTT001,
    Internal.INT008,
    Markup.MRK004,
    Markup.MRK020,
    PropertyBundle.PTY001,
    PropertyBundle.PTY002,
    PropertyBundle.PTY003,
    PropertyBundle.PTY004,
    PropertyBundle.PTY005,
    PropertyBundle.PTY006,
    PropertyBundle.PTY007,
    Reference.REF008,
    Shortcut.SCT001,
    Shortcut.SCT002,
    Shortcut.SCT003,
    Shortcut.SCT004,
    Shortcut.SCT005,
    Shortcut.SCT006,
    Shortcut.SCT007,
    Shortcut.SCT008,
    Shortcut.SCT009,
    Shortcut.SCT011,
    VisualAid.VIS011
)
