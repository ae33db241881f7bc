/*
 * Adapts a fixed tree of SimpleNode objects rooted at the given root to AbstractTreeStructure,
 * reading children and parents straight from the nodes. Document commits go to the project's
 * PsiDocumentManager, and tree work is run through a background invoker.
 */
package stardust.ui.tocTree

import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier

class TocTreeStructure(
  val project: Project,
  private val rootDescriptor: SimpleNode,
  disposable: Disposable
) : AbstractTreeStructure(), InvokerSupplier {
  /**
   * Runs tree work on a background thread without taking a read action, and lives only as long as
   * the given disposable.
   */
  private val myInvoker: Invoker = Invoker.forBackgroundThreadWithoutReadAction(disposable)

  override fun getInvoker() = myInvoker

  override fun getChildElements(element: Any): Array<SimpleNode> {
    // A hard cast, so any element that is not a SimpleNode throws ClassCastException.
    return (element as SimpleNode).children
  }

  override fun getParentElement(element: Any): Any? {
    return (element as? SimpleNode)?.parent
  }

  override fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*> {
    // Each SimpleNode is its own NodeDescriptor, so no separate descriptor is built.
    return element as SimpleNode
  }

  override fun commit() {
    PsiDocumentManager.getInstance(project).commitAllDocuments()
  }

  override fun hasSomethingToCommit(): Boolean {
    return PsiDocumentManager.getInstance(project).hasUncommitedDocuments()
  }

  override fun getRootElement(): Any {
    return rootDescriptor
  }

  override fun asyncCommit(): ActionCallback {
    return asyncCommitDocuments(project)
  }
}
