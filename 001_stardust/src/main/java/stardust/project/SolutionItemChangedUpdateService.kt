/*
 * Passes on changes of solution items to the listeners of the solution's internal events: a changed
 * DOM item (the root of a changed configuration, tree or topic file) goes to solutionDomItemChanged,
 * a changed Markdown topic file to solutionMdItemChanged.
 */
package stardust.project

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import stardust.project.dom.config.items.base.DomItem

@Service(Service.Level.PROJECT)
class SolutionItemChangedUpdateService(private val project: Project) {

  /**
   * Takes a [DomItem] or a Markdown file's [VirtualFile]; anything else, a null file included, is
   * ignored. Nothing is sent once the project is disposed.
   */
  fun emit(item: Any?) {
    if (project.isDisposed) return
    val publisher = project.messageBus.syncPublisher(HelpSolutionComponent.STARDUST_INTERNAL_EVENTS)
    when (item) {
      is DomItem -> publisher.solutionDomItemChanged(item)
      is VirtualFile -> publisher.solutionMdItemChanged(item)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SolutionItemChangedUpdateService = project.service()
  }
}
