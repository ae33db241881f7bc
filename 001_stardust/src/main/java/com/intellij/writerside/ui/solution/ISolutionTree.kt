/*
 * Defines what a solution tree exposes: its Swing component, a delete provider, empty-state text,
 * initial product selection and instance creation. The companion data keys let actions read the
 * selected nodes, the selected product nodes and the delete provider from an event's data context.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.util.ui.StatusText
import com.intellij.writerside.ui.solution.changes.InstanceData
import stardust.project.dom.config.descriptor.ProductsSource
import javax.swing.JComponent
import kotlin.jvm.JvmField

interface ISolutionTree {

  val component: JComponent
  val deleteProvider: DeleteProvider
  val statusTextWhenEmpty: StatusText

  fun selectInitialProduct()

  fun createWrsInstance(isLibrary: Boolean, instanceData: InstanceData, createStarterFiles: Boolean = true): ProductsSource

  companion object {
    /**
     * Each key name starts with this interface's qualified name, which keeps it apart from keys of
     * other components.
     */
    @JvmField
    val DATA_KEY_SELECTED_NODES: DataKey<List<SolutionTreeNode>> = DataKey.create("${ISolutionTree::class.qualifiedName}:selectedNodes")

    @JvmField
    val DATA_KEY_SELECTED_PRODUCT_NODES: DataKey<List<InstanceNode>> = DataKey.create("${ISolutionTree::class.qualifiedName}:selectedProductNodes")

    @JvmField
    val DELETE_PROVIDER: DataKey<DeleteProvider?> = DataKey.create("${ISolutionTree::class.qualifiedName}:deleteProvider")
  }

}
