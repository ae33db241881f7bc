/*
 * Duplicate action with library-specific command and new-name labels; all behavior is inherited
 * from DuplicateTocAction.
 */
package stardust.ui.views.dom.tree.actions

import stardust.ui.tocTree.IStardustProductTree
import stardust.util.StardustBundle

class DuplicateLibraryAction(treeView: IStardustProductTree) : DuplicateTocAction(
    StardustBundle.message("ui.duplicate.library.command.name"),
    StardustBundle.message("ui.duplicate.new.library.name"),
    treeView
)
