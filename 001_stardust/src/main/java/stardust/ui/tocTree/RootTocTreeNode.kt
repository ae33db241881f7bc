/*
 * Root of a product's TOC tree that builds its children lazily on first access and caches them
 * with the product's connected products. Each computation also rebuilds TitlesMetadata from the
 * new children, passing the previous metadata to the node wrapping only while it has not been
 * invalidated. resetStructure drops the cached children so the next getChildren recomputes them,
 * and invalidTitlesMetadata stops the old metadata from being reused in that computation.
 */
package stardust.ui.tocTree

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.services.HelpSolutionProvider
import com.intellij.writerside.nebula.services.withNebula
import java.util.concurrent.ConcurrentHashMap
import nebula.core.config.product.connectedProducts
import nebula.util.readActionIfNeeded

class RootTocTreeNode(project: Project, val productId: String) : BaseTocTreeNode(project, null) {
    /** May be outdated. */
    var titlesMetadata: TitlesMetadata? = null
        private set

    /** Whether [titlesMetadata] may be reused on the next computation. */
    private var titlesMetadataIsValid = true

    private var _children: ChildrenData? = null

    override fun getChildren(): Array<BaseTocTreeNode> {
        // If _children is still null after computeState, an empty array is returned and the next
        // call tries again.
        if (_children == null) computeState()
        return _children?.children ?: emptyArray()
    }

    /**
     * Null until the children have been computed.
     */
    fun getConnectedProducts(): Set<VirtualFile>? = _children?.connectedProducts

    fun invalidTitlesMetadata() {
        titlesMetadataIsValid = false
    }

    fun resetStructure() {
        _children = null
    }

    private fun computeState() {
        HelpSolutionProvider.getInstance(project).setCurrentProductIfNotInitialized(productId)
        project.withNebula { solution ->
            readActionIfNeeded {
                val product = solution.solution.getProductById(productId)
                val connectedProducts = product?.connectedProducts ?: emptySet()
                // Invalidated metadata is not passed on, so the children are wrapped without it.
                val titleMetadata = if (titlesMetadataIsValid) titlesMetadata else null
                val children = product?.let { wrapTocChildrenToNodes(it, it, titleMetadata) }
                    ?: emptyArray()
                // Merges the child entries of every top-level NebulaTocElementNode into one map;
                // on a duplicate key the later entry wins.
                val nodeByTopicMap = children.mapNotNull { it as? NebulaTocElementNode }
                    .flatMap { it.getChildrenList() }
                    .toMap()
                titlesMetadata = TitlesMetadata(
                    nodeByTopicMap = nodeByTopicMap,
                    children.mapNotNull { it as? NebulaTocElementNode }
                        .flatMapTo(ConcurrentHashMap.newKeySet<String>()) { it.getDependsOn() }
                )
                // The metadata was just rebuilt, so the next computation may reuse it.
                titlesMetadataIsValid = true
                _children = ChildrenData(
                    children = children,
                    connectedProducts = connectedProducts
                )
            }
        }
    }
}
