/*
 * Renders output into an IDE ConsoleView and locks on the console, so that concurrent print and
 * buildAndPrint calls do not interleave.
 */
package nebula.core.compiler

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType

class OutputBuilderConsole(private val console : ConsoleView) : OutputBuilder() {


    override fun print(text: String) {
        synchronized(console){
            console.print(text, ConsoleViewContentType.NORMAL_OUTPUT)
        }
    }

    override fun buildAndPrint(outLines: List<OutputLine>) {
        synchronized(console){
            outLines.forEach {
                // Links go through printHyperlink, which ignores their contentType; other lines
                // print with their own type.
                if(it.isLink){
                    console.printHyperlink(it.text, it.hyperlinkInfo)
                }else{
                    console.print(it.text,it.contentType)
                }
            }
        }
    }
}
