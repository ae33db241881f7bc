/*
 * The kinds of interpolation problems: an unresolved variable or a circular dependency.
 */
package nebula.util

enum class InterpolationIssueType {
    UNRESOLVED, CIRCULAR_DEPENDENCY
}
