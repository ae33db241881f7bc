/*
 * Fixed set of label colors; LabelDefinition matches a tag's color attribute against each value
 * string.
 */
package com.intellij.writerside.nebula.project.labels

@Suppress("SpellCheckingInspection")
enum class Color(val value: String) {
    TANGERINE("tangerine"),
    STRAWBERRY("strawberry"),
    PURPLE("purple"),
    BLUE("blue"),
    RED("red"),
    YELLOW("yellow"),
    GREEN("green"),
}
