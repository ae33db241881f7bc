/*
 * Writes output to a PrintStream and locks on it for each call.
 */
package nebula.core.compiler

import java.io.PrintStream

class OutputBuilderPrinter(private val printer : PrintStream) : OutputBuilder() {

    override fun print(text: String) {
        synchronized(printer){
            printer.print(text)
        }
    }

    override fun buildAndPrint(outLines: List<OutputLine>) {
        synchronized(printer){
            outLines.forEach {
                // Only the text is written, so links appear as plain text and content types are
                // dropped.
                printer.print(it.text)
            }
        }
    }
}
