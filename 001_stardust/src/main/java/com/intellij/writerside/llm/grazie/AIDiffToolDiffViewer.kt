/*
 * Wraps a platform diff viewer built from the request's inner content request. It adds the
 * accept-all action to the diff context and keeps only the editor-settings actions from the
 * wrapped viewer's toolbar. The component comes from the wrapped viewer. acceptAllChanges copies
 * the right side into the left for each change that is not skipped, and close shuts the file
 * editor that hosts the viewer.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.actions.impl.SetEditorSettingsAction
import com.intellij.diff.actions.impl.SetEditorSettingsActionGroup
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.tools.fragmented.UnifiedDiffViewer
import com.intellij.diff.tools.simple.SimpleDiffViewer
import com.intellij.diff.tools.simple.SimpleOnesideDiffViewer
import com.intellij.diff.tools.util.base.DiffViewerBase
import com.intellij.diff.util.DiffUserDataKeysEx
import com.intellij.diff.util.Side
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/**
 * Instances come only from create, which builds the wrapped viewer.
 */
class AIDiffToolDiffViewer private constructor(
    val request: DiffRequest,
    private val wrappedViewer: DiffViewerBase,
) : FrameDiffTool.DiffViewer {
    val context: DiffContext
    private val toolbar: ActionToolbar?
    private val actionGroup: ActionGroup

    companion object {
        /**
         * The cast throws for any request that is not a GrazieDiffRequest, so callers must check
         * with canShow first.
         */
        fun create(
            context: DiffContext,
            request: DiffRequest,
            viewerBuilder: (DiffContext, ContentDiffRequest) -> DiffViewerBase,
        ) = AIDiffToolDiffViewer(
            request,
            viewerBuilder(
                context,
                (request as GrazieDiffRequest).getContentDiffRequest(),
            ),
        )
    }

    init {
        context = wrappedViewer.context

        // The wrapped viewer is a child disposable, so disposing this wrapper also disposes it,
        // even though dispose here is empty.
        Disposer.register(this, wrappedViewer)
        val actionManager = ActionManager.getInstance()
        toolbar = wrappedViewer.context.getUserData(DiffUserDataKeysEx.LEFT_TOOLBAR)

        val aiActions = mutableListOf<AnAction>()
        val aiAcceptAllChangesAction = actionManager.getAction(AIAcceptAllChangesAction.ID)
        aiActions.add(aiAcceptAllChangesAction)

        actionGroup = DefaultActionGroup(aiActions)

        // Putting the group under CONTEXT_ACTIONS is how the accept-all button reaches the diff
        // frame's toolbar.
        wrappedViewer.context.putUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS, listOf(actionGroup))
    }

    override fun getComponent(): JComponent = wrappedViewer.component

    override fun init(): FrameDiffTool.ToolbarComponents {
        val toolbarComponents = wrappedViewer.init()
        // A null action list stays null; otherwise everything except editor-settings actions is
        // dropped.
        toolbarComponents.toolbarActions = toolbarComponents.toolbarActions
            ?.filter { it is SetEditorSettingsActionGroup || it is SetEditorSettingsAction }
        return toolbarComponents
    }

    override fun getPreferredFocusedComponent() = null

    fun acceptAllChanges() {
        when (val wrapped = wrappedViewer) {
            is UnifiedDiffViewer -> wrapped.diffChanges?.filterNot { it.isSkipped }?.asReversed()?.forEach {
                wrapped.replaceChange(it, Side.RIGHT)
            }

            is SimpleDiffViewer -> wrapped.diffChanges.filterNot { it.isSkipped }.forEach {
                wrapped.replaceChange(it, Side.RIGHT)
            }

            is SimpleOnesideDiffViewer -> {}
        }
    }


    override fun dispose() {}

    /**
     * The file comes from the hosting FileEditor first and the context's VIRTUAL_FILE second; if
     * neither exists, nothing is closed.
     */
    fun close(project: Project) {
        val viewerDataContext = DataManager.getInstance().getDataContext(component)
        val file = (viewerDataContext.getData(PlatformCoreDataKeys.FILE_EDITOR) as? FileEditor)?.file
            ?: viewerDataContext.getData(CommonDataKeys.VIRTUAL_FILE)
            ?: return
        FileEditorManager.getInstance(project).closeFile(file)
    }
}
