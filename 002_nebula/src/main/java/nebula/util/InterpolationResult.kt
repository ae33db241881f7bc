/*
 * Pairs an interpolated string with any issues found, which default to none.
 */
package nebula.util

data class InterpolationResult(val value: String, val errors: List<InterpolationIssue> = emptyList())
