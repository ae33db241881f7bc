/*
 * Pairs a FormattingData test with a function that rewrites a string using that data.
 */
package nebula.core.compiler.renderer.templates

typealias FormatFunction = (data: FormattingData, it: String) -> String

class Formatter(
    val accepts: (data: FormattingData) -> Boolean,
    val format: FormatFunction
)
