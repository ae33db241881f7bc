/*
 * Describes one interpolation problem: the variable name, the issue kind and an optional message.
 */
package nebula.util

data class InterpolationIssue(
    val varName: String,
    val issueType: InterpolationIssueType,
    val message: String?,
)
