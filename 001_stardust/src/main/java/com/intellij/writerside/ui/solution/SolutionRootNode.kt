package com.intellij.writerside.ui.solution

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.ui.ColoredTextContainer
import javax.swing.Icon
import kotlinx.coroutines.runBlocking
import nebula.util.readActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.getInitializedHelpModules
import stardust.project.dom.config.containers.ProductProfile

/**
 * The root has no parent and no tree data of its own; its children are one ModuleNode per
 * initialized module.
 */
class SolutionRootNode(solution: HelpSolution) : SolutionTreeNode(solution, null) {
    override val icon: Icon? = null

    override fun renderIn(target: ColoredTextContainer) {
        // no op
    }

    override fun recomputeChildren(): List<SolutionTreeNode> {
        // Blocks the calling thread until the initialized modules are available, so this must not
        // run where blocking is disallowed.
        val initializedModules = runBlocking { solution.getInitializedHelpModules() }
        // Module names and roots are read under a read action
        val modules = readActionIfNeeded {
            initializedModules.values.map { it.name to it.root }
        }
        // The read action result is asserted non-null; a null result here throws.
        return modules!!
            .map { (moduleName, modulePath) ->
                ModuleTreeData(
                    moduleName,
                    modulePath,
                    VfsUtilCore.getRelativePath(modulePath, solution.root) ?: ""
                )
            }
            .map { data -> ModuleNode(data, this) }
            .toList()
    }

    /**
     * Root node cannot be compared e.g. by tree data
     * since our data class represents a non-root node.
     *
     * So we can only compare them based on the type.
     */
    override fun sameAs(other: SolutionTreeNode?): Boolean {
        // Any two root nodes are treated as the same node.
        if (other == null) return false
        return other is SolutionRootNode
    }

    /**
     * Checks if the [SolutionRootNode] contains an `instance` node based on the provided [ProductProfile].
     *
     * This function looks for specific children in the module node, based on the provided [ProductProfile] object,
     * and returns `true` if the specified instance or libraries node exist.
     *
     * @param item The [ProductProfile] object used to identify the instance or libraries to check.
     * @return `true` if the instance or libraries node exists in the module, otherwise `false`.
     */
    fun checkIfContainsInstanceNode(item: ProductProfile): Boolean {
        // A profile with no containing module is never reported as contained.
        item.containingModule?.let { module ->
            return childrenList.filterIsInstance<ModuleNode>()
                .firstOrNull { it.data.name == module.name }
                ?.childrenList
                ?.any {
                    // A match needs both the same id and equal tree data, so a node whose data
                    // went stale under the same id does not count.
                    when (it) {
                        is InstanceNode -> it.data.id == item.getIdAsString()
                                && it.data == with(InstanceTreeData) { item.createTreeData() }

                        is LibrariesNode -> it.data.id == item.getIdAsString()
                                && it.data == item.createLibrariesTreeData()

                        else -> false
                    }
                }
                ?: false
        }
        return false
    }
}
