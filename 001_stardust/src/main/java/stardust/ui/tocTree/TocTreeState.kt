package stardust.ui.tocTree

import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.util.ui.tree.TreeUtil
import nebula.util.Utils

/** Describes a state of visible [SimpleTree]: expanded nodes and selected nodes. */
data class TocTreeState(
  val autoRestore: Boolean,
  val expandedKeys: List<TocElementKeyMatcher>,
  val selectedKeys: List<TocElementKeyMatcher>
) {
  enum class RestoreResult { RESTORED, OBSOLETE, NOT_FOUND }

  val isEmpty = expandedKeys.isEmpty() && selectedKeys.isEmpty()
  override fun toString() = "${javaClass.simpleName}${Utils.identityHashString(this)}:autoRestore: $autoRestore, selects: $selectedKeys, expands: $expandedKeys"

  companion object {
    /** Creates a tree state from the currently expanded and selected tree nodes. */
    internal fun currentStateOf(tree: SimpleTree): TocTreeState {
      return TocTreeState(
        autoRestore = true,
        expandedKeys = expandedKeys(tree),
        selectedKeys = TreeUtil.collectSelectedUserObjects(tree)
          .mapNotNull { (it as? NebulaTocElementNode)?.tocElementKey?.createByTopicOrExactMatcher() }
      )
    }

    /** Keeps expanded nodes of current [tree] and selects given [keyMatcher]. */
    internal fun selectOneElementWith(tree: SimpleTree, keyMatcher: TocElementKeyMatcher): TocTreeState {
      return TocTreeState(
        autoRestore = false,
        expandedKeys = expandedKeys(tree),
        selectedKeys = listOf(keyMatcher)
      )
    }

    private fun expandedKeys(expandedKeysTree: SimpleTree): List<TocElementKeyMatcher> {
      return TreeUtil.collectExpandedUserObjects(expandedKeysTree)
        .mapNotNull { (it as? NebulaTocElementNode)?.tocElementKey?.createByTopicOrExactMatcher() }
    }
  }
}
