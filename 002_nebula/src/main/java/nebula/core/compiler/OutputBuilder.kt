/*
 * Gathers console output as a list of OutputLine records and hands it to a subclass to emit. The
 * add helpers append plain text, separate newline entries or hyperlinks to a list the caller owns.
 * Subclasses write text at once through print and render a whole list, in order, through
 * buildAndPrint.
 */
package nebula.core.compiler

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType

abstract class OutputBuilder(){


    abstract fun print(text: String)
    fun println(text: String){
        print("$text$NEW_LINE")
    }


    private fun createOutputLine(line : String, hyperlinkInfo: HyperlinkInfo? = null, contentType: ConsoleViewContentType? = null) : OutputLine{
        // A null content type falls back to NORMAL_OUTPUT, so every built line has a type.
        val consoleContentType = contentType ?: ConsoleViewContentType.NORMAL_OUTPUT
        return OutputLine(line, hyperlinkInfo, contentType = consoleContentType)
    }

    private fun createNewLine() : OutputLine{
        return createOutputLine("\n")
    }


    fun addText( outLines: MutableList<OutputLine>, line: String, contentType: ConsoleViewContentType ?= null) {
        outLines.add(createOutputLine(line,contentType = contentType))
    }

    /**
     * Appends two entries, the text and then a separate "\n" entry, so a renderer meets the break
     * as its own line.
     */
    fun addTextNewLine( outLines: MutableList<OutputLine>, line: String, contentType: ConsoleViewContentType ?= null) {
        outLines.add(createOutputLine(line, contentType = contentType))
        outLines.add(createNewLine())
    }

    fun addNewLine( outLines: MutableList<OutputLine>) {
        outLines.add(createNewLine())
    }

    /**
     * The link entry keeps NORMAL_OUTPUT, and its isLink is true because hyperlinkInfo is
     * non-null.
     */
    fun addLink( outLines: MutableList<OutputLine>, linkText: String, hyperlinkInfo: HyperlinkInfo) {
        outLines.add(createOutputLine(linkText, hyperlinkInfo = hyperlinkInfo))
    }

    abstract fun buildAndPrint(outLines : List<OutputLine>)

    /**
     * isLink is computed from hyperlinkInfo only when the caller does not pass it, so an explicit
     * value overrides that rule.
     */
    data class OutputLine(
        val text : String,
        val hyperlinkInfo: HyperlinkInfo? = null,
        val contentType: ConsoleViewContentType = ConsoleViewContentType.NORMAL_OUTPUT,
        val isLink : Boolean = hyperlinkInfo != null
    )
}
