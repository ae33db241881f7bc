/*
 * Duplicate action with topic-specific command and new-name labels; all behavior is inherited from
 * DuplicateTocAction.
 */
package stardust.ui.views.dom.tree.actions

import stardust.ui.tocTree.IStardustProductTree
import stardust.util.StardustBundle

class DuplicateTopicAction(treeView: IStardustProductTree) : DuplicateTocAction(
    StardustBundle.message("ui.duplicate.topic.command.name"),
    StardustBundle.message("ui.duplicate.new.topic.name"),
    treeView
)
