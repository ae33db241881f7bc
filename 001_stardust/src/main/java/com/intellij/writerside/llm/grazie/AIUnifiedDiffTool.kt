/*
 * Lets the diff framework show Grazie requests as one merged text. Each request is wrapped in
 * AIDiffToolDiffViewer around a UnifiedDiffViewer, and acceptAllChanges treats that viewer in its
 * unified branch, which applies changes in reverse order.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.tools.fragmented.UnifiedDiffViewer
import stardust.util.StardustBundle

/**
 * A diff tool that shows the difference between two versions of a file in a unified view.
 */
class AIUnifiedDiffTool : FrameDiffTool {
    override fun getName(): String = StardustBundle.message("intention.ai.diff.tool.unified")

    /**
     * Refusing other requests keeps create's cast to GrazieDiffRequest from throwing.
     */
    override fun canShow(context: DiffContext, request: DiffRequest) = request is GrazieDiffRequest

    override fun createComponent(context: DiffContext, request: DiffRequest) =
        AIDiffToolDiffViewer.create(context, request) { ctx, req -> UnifiedDiffViewer(ctx, req) }
}
