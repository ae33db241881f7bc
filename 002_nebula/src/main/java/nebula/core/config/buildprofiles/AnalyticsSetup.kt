package nebula.core.config.buildprofiles

import nebula.core.compiler.RuntimeProblem

/**
 * Head script and body HTML texts, null when unset, plus problems found reading them.
 */
data class AnalyticsSetup(val headScript: String?, val bodyHtml: String?, val errors: List<RuntimeProblem>)
