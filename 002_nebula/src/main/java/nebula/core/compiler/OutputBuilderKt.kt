/*
 * Shared separators for composing output text; OutputBuilder.println appends NEW_LINE.
 */
@file:JvmName("OutputBuilderKt")

package nebula.core.compiler

const val NEW_LINE = "\n"
const val TAB = "\t"
const val SPACE = " "
const val LOCATIONS_SEPARATOR = ", "
