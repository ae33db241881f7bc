/*
 * Shows products and build groups in a combo box backed by a CollectionComboBoxModel. The
 * secondary constructor turns profiles and groups into ProductData, products first.
 * selectProductById selects an entry by id, inserting an invalid Unknown placeholder at the top
 * when none matches. resetFromInstanceId chooses the id, falling back to the solution's current or
 * first product.
 */
package com.intellij.writerside.run

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.util.text.nullize
import nebula.util.readActionIfNeeded
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.BuildGroup
import stardust.project.dom.config.containers.ProductProfile

class ProductListCombo(products: List<ProductData>) : ComboBox<ProductData>() {

  init {
    super.setModel(CollectionComboBoxModel(products))
    renderer = DafaultRenderer
  }

  /**
   * Typed access to the model installed in init; the cast holds only while no other model type is
   * set.
   */
  private var myModel: CollectionComboBoxModel<ProductData>
    get() = super.getModel() as CollectionComboBoxModel<ProductData>
    set(value) {
      super.setModel(value)
    }

  constructor(
    productProfiles: List<ProductProfile>,
    groups: Collection<BuildGroup> = listOf()
  )
      : this(
    productProfiles.map {
      ProductData(
        name = it.name,
        module = it.helpModule?.name,
        icon = it.treeIcon,
        id = it.uniqueId,
        valid = true
      )
    } + groups.map {
      // A group without an id value gets an empty name and id.
      with(it.id.stringValue ?: "") {
        ProductData(
          name = this,
          module = it.containingModule?.name,
          icon = AllIcons.General.Groups,
          id = this,
          valid = true,
          isGroup = true
        )
      }
    })

  /**
   * Example: items [a, b] and id c gives [Unknown(c), a, b] with the placeholder selected; a
   * second call with c finds it and adds no duplicate.
   */
  fun selectProductById(productId: String) {
    (myModel.items.firstOrNull { it.id == productId }
      ?: ProductData(
        name = "Unknown",
        module = null,
        icon = null,
        id = productId,
        valid = false
      ).also { myModel.add(0, it) })
      .also { myModel.setSelectedItem(it) }
  }

  companion object {
    fun ProductListCombo.resetFromInstanceId(solution: HelpSolution, id: String?) {
      // Blank ids count as missing, and the fallback runs inside readActionIfNeeded. With no
      // products at all, an empty id is selected, which inserts an Unknown placeholder.
      val result = id?.nullize(true) ?: readActionIfNeeded {
        solution.currentProduct?.uniqueId
        ?: solution.productList().firstOrNull()?.uniqueId // choose first
      }
      selectProductById(result ?: "")
    }
  }

  /**
   * Narrows the return type so callers read name and id without casting.
   */
  override fun getSelectedItem(): ProductData? = super.getSelectedItem() as ProductData?
}
