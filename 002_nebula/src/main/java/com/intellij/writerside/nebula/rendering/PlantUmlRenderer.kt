/*
 * Renders PlantUML source to SVG on the calling thread and returns an already completed future.
 * The source is split into blocks, and each block's diagram is exported into one shared buffer
 * while problems are collected along the way. If the output is blank and nothing was recorded, the
 * image is regenerated from the whole reader. The output is then checked for a GraphViz crash
 * message. Any recorded problem yields Fail with all problems; otherwise the SVG is wrapped with
 * theme styling and returned as Ok.
 */
package com.intellij.writerside.nebula.rendering

import com.intellij.openapi.components.Service
import com.intellij.util.getApplication
import com.intellij.writerside.nebula.javascript.DetachedRuntimeProblem
import com.intellij.writerside.nebula.javascript.SVGResult
import nebula.core.compiler.ProblemId.CodeBlock.CDE017
import nebula.core.compiler.ProblemId.CodeBlock.CDE018
import nebula.core.compiler.ProblemId.Internal.INT010
import nebula.util.i18n.NebulaBundle
import net.sourceforge.plantuml.BlockUml
import net.sourceforge.plantuml.ErrorUml
import net.sourceforge.plantuml.ErrorUmlType
import net.sourceforge.plantuml.FileFormat
import net.sourceforge.plantuml.FileFormatOption
import net.sourceforge.plantuml.SourceStringReader
import net.sourceforge.plantuml.classdiagram.ClassDiagram
import net.sourceforge.plantuml.error.PSystemError
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/**
 * Searched for in the produced SVG text and reused as the problem message when it is found.
 */
private val GRAPHVIZ_CRASH_SYMPTOM = "GraphViz has crashed"

@Service
class PlantUmlRenderer : DiagramFormat.Renderer {

    companion object {
        fun getApplicationService(): PlantUmlRenderer = getApplication().getService(PlantUmlRenderer::class.java)
    }

    /**
     * Render blocks synchronously
     */
    override fun render(code: String): CompletionStage<SVGResult> {
        // Empty or whitespace-only input returns an empty Ok without invoking PlantUML.
        if (code.isBlank()) return CompletableFuture.completedFuture(SVGResult.Ok(""))

        val reader = SourceStringReader(code)
        // Shared by all blocks, so source with several blocks produces their SVG output one after
        // another in this buffer.
        val os = ByteArrayOutputStream()

        val problems = mutableListOf<DetachedRuntimeProblem>()

        // Recording CDE018 here guarantees a Fail result even though the steps below still run.
        if (reader.blocks.isEmpty()) problems += DetachedRuntimeProblem(CDE018)

        for (block in reader.blocks) {
            // A block that yields no diagram records INT010 and is skipped, so nothing is exported
            // for it.
            val diagram = block.diagram ?: run {
                problems += DetachedRuntimeProblem(
                    INT010,
                    NebulaBundle.message("problem.id.int010.plantuml.no.diagrams")
                )
                continue
            }

            // Problems are only recorded here; the diagram is still exported below, and any
            // recorded problem later turns the whole result into Fail.
            when (diagram) {
                is ClassDiagram -> diagram.warningOrError?.let { problems += DetachedRuntimeProblem(
                    CDE018,
                    it
                ) }
                is PSystemError -> problems += diagram.errorsUml.map { mapUmlError(block, it) }
            }

            diagram.exportDiagram(os, 0, FileFormatOption(FileFormat.SVG))
        }

        os.close()

        var svg = String(os.toByteArray(), Charset.forName("UTF-8"))
        // This fallback runs only when no problem was recorded, and it adds INT010 first, so the
        // call still ends in Fail. The regenerated text still goes through the crash check.
        if (svg.isBlank() && problems.isEmpty()) {
            problems += DetachedRuntimeProblem(INT010, "Empty output")

            // A fresh buffer that shadows the outer one, so output from earlier blocks is not
            // mixed in.
            val os = ByteArrayOutputStream()
            reader.outputImage(os, FileFormatOption(FileFormat.SVG))
            os.flush()
            svg = String(os.toByteArray(), Charset.forName("UTF-8"))
        }

        if (svg.contains(GRAPHVIZ_CRASH_SYMPTOM)) {
            problems += DetachedRuntimeProblem(INT010, GRAPHVIZ_CRASH_SYMPTOM)
        }

        if (problems.isNotEmpty()) {
            return CompletableFuture.completedFuture(SVGResult.Fail(problems))
        }

        // In dark theme the style hue-rotates and inverts the SVG, and the wrapper scrolls
        // horizontally for wide diagrams.
        return CompletableFuture.completedFuture(
            SVGResult.Ok(
                //language=HTML
                """<style>.theme-dark .plantuml > svg {filter: hue-rotate(180deg) invert(0.9);}div.plantuml {overflow-x: auto;}</style><div class="plantuml">$svg</div>"""
            )
        )
    }

    /**
     * Finds the block line whose location equals the error's line location; first throws
     * NoSuchElementException if no line matches. Syntax and execution errors become CDE017 with
     * that line's position and text. Every other type becomes INT010 with the position and the
     * diagram's warningOrError.
     */
    @Suppress("UnstableApiUsage", "OVERRIDE_DEPRECATION")
    private fun mapUmlError(
        block: BlockUml,
        error: ErrorUml,
    ): DetachedRuntimeProblem {

        val data = block.data
        val errorLine = data.first { it.location == error.lineLocation }

        return when (error.type) {
            ErrorUmlType.SYNTAX_ERROR, ErrorUmlType.EXECUTION_ERROR -> DetachedRuntimeProblem(
                CDE017,
                errorLine.location.position,
                errorLine.string,
            )
            else -> DetachedRuntimeProblem(
                INT010,
                errorLine.location.position,
                block.diagram.warningOrError
            )
        }
    }
}
