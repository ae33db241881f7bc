/*
 * Holds a root-to-leaf sequence of model objects and builds a TreeVisitor that finds the tree path
 * whose user objects match that sequence in order. Each matching node consumes one element, a
 * mismatch skips that node's subtree, and the visit stops once every element has matched.
 */
package stardust.ui.tocTree

import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.tree.TreeUtil
import java.util.Queue
import javax.swing.tree.TreePath
import nebula.util.Utils

class PathOfModelObjects(val path: Array<Any>) {
    /**
     * Drops the last element; an empty path has no parent, while a one-element path has an
     * empty-path parent.
     */
    val parentPath by lazy { if(path.isEmpty()) null else PathOfModelObjects(path.dropLast(1).toTypedArray()) }

    fun createSearchVisitor(): TreeVisitor = MatchPathByUserObjectTreeVisitor(this)

    private class MatchPathByUserObjectTreeVisitor(pathOfUserObjects: PathOfModelObjects) : TreeVisitor {
        // The visitor consumes its own copy of the path, so each search needs a fresh visitor from
        // createSearchVisitor.
        private val myUserObjects: Queue<Any> = ContainerUtil.newLinkedList(*pathOfUserObjects.path)

        override fun visit(path: TreePath): TreeVisitor.Action {
            val userObject = TreeUtil.getLastUserObject(path)
            val next = myUserObjects.peek()
            return when {
                next == userObject -> {
                    myUserObjects.poll()
                    if (myUserObjects.isEmpty()) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
                }
                else               -> TreeVisitor.Action.SKIP_CHILDREN
            }
        }
    }

    override fun toString() =
        "${this::class.java.simpleName}@${Utils.identityHashString(this)}, depth=${path.size}, head: ${path.lastOrNull()}"
}
