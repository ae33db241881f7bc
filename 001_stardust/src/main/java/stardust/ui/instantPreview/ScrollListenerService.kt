package stardust.ui.instantPreview

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.settings.WritersideSettings
import java.nio.file.Path
import java.util.Collections
import java.util.WeakHashMap
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import nebula.core.content.article.findIdByOffset
import nebula.core.model.ModelTagElement
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution

/**
 * Keeps the preview scrolled to the part of the topic the user works on: listeners on the topic
 * editors report offsets, and the preview scrolls to the element with an id around the last one
 * reported in the file that is currently selected.
 */
@Service(Service.Level.PROJECT)
class ScrollListenerService(private val project: Project, scope: CoroutineScope) {
  private val events = MutableSharedFlow<ScrollEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  private val editorsWithListener: MutableSet<FileEditor> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

  @Volatile
  private var currentFile: Path? = null

  @Volatile
  private var lastOffset: Int? = null

  init {
    @OptIn(FlowPreview::class)
    scope.launch {
      FilteredScrollEventFlow(events)
        .debounce(SCROLL_DEBOUNCE)
        .collect { event -> scrollPreview(event) }
    }
  }

  /**
   * Adds the scroll listener to the editors of all files open in the project.
   */
  fun setupForAllEditors(solution: HelpSolution) {
    val manager = FileEditorManager.getInstance(project)
    manager.openFiles.forEach { file -> setupListener(manager.getSelectedEditor(file), file, solution) }
  }

  /**
   * Adds the listener of the scroll type set in the registry to the editor of a topic file, once
   * per editor; other editors and files are left alone.
   */
  fun setupListener(editor: FileEditor?, file: VirtualFile, solution: HelpSolution) {
    if (editor !is TextEditor || !file.isWritersideTopicFile(project)) return
    if (!editorsWithListener.add(editor)) return
    ScrollRegistryService.getInstance().scrollType.addToEditor(editor, solution, file.toNioPath())
  }

  /**
   * Notes the file selected in the editor; only scrolls in that file move the preview.
   */
  fun fileChanged(file: VirtualFile?) {
    currentFile = file?.takeIf { it.isInLocalFileSystem }?.toNioPath()
    lastOffset = null
  }

  /**
   * Reports that the editor of [file] moved to [newLineOffset]; ignored when scroll sync is off
   * in the settings or the file is not the selected one.
   */
  fun handleScrollEvent(file: Path, solution: HelpSolution, newLineOffset: Int) {
    if (!WritersideSettings.getInstance().enableScroll || file != currentFile) return
    events.tryEmit(ScrollEvent(file, solution, newLineOffset))
  }

  private suspend fun scrollPreview(event: ScrollEvent) {
    val direction = ScrollDirection.calculateFromOffset(lastOffset, event.newLineOffset)
    lastOffset = event.newLineOffset
    val id = readAction { findElementId(event.file, event.newLineOffset) } ?: return
    val position = ScrollRegistryService.getInstance().previewScrollToPosition.scrollToPosition(direction)
    event.solution.findInstantPreviewPanel()?.scrollToElement(id, position.parameterValue)
  }

  /**
   * The id of the innermost element with an id of its own that encloses the offset, in an XML or a
   * Markdown topic.
   */
  private fun findElementId(file: Path, offset: Int): String? {
    val virtualFile = VfsUtil.findFile(file, false) ?: return null
    return project.withNebula { wrapper ->
      val element = wrapper.findArticle(virtualFile)?.findIdByOffset(offset)
      generateSequence(element as? ModelTagElement ?: element?.parent) { it.parent }.firstOrNull { it.isWithRealId }?.id
    }
  }

  companion object {
    private val SCROLL_DEBOUNCE = 100.milliseconds

    @JvmStatic
    operator fun get(project: Project): ScrollListenerService = project.service()
  }
}
