/*
 * Lets the diff framework show Grazie requests side by side. Each request is wrapped in
 * AIDiffToolDiffViewer around a SimpleDiffViewer, and acceptAllChanges treats that viewer in its
 * two-sided branch.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.tools.simple.SimpleDiffViewer
import stardust.util.StardustBundle

/**
 * A diff tool that shows the difference between two versions of a file in a two-sided view.
 */
class AITwoSideDiffTool : FrameDiffTool {
    override fun getName(): String = StardustBundle.message("intention.ai.diff.tool.two.side")

    /**
     * Offering only Grazie requests keeps create's cast from failing.
     */
    override fun canShow(context: DiffContext, request: DiffRequest) = request is GrazieDiffRequest

    override fun createComponent(context: DiffContext, request: DiffRequest) =
        AIDiffToolDiffViewer.create(context, request) { ctx, req -> SimpleDiffViewer(ctx, req) }
}
