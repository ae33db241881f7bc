/*
 * Supplies TOC tree data to IDE actions. The delete provider and tree opener are answered
 * directly. For background data, it captures the current selection and returns a nested provider
 * that resolves the selection, PSI and navigation keys from that snapshot.
 */
package stardust.ui.tocTree

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.pom.Navigatable

/**
 * Creates different data for the TOC Tree.
 */
class TocTreeDataProvider(
  private val host: IStardustProductTree,
  val deleteProviderProvider: () -> DeleteProvider
) : DataProvider {
  override fun getData(dataId: String): Any? {
    if (PlatformCoreDataKeys.BGT_DATA_PROVIDER.`is`(dataId)) {
      // The selection is read here, before the background provider runs, so slow lookups see the
      // selection as it was when this request was made.
      val selection = host.tocTreeSelection
      return DataProvider { slowId -> getSlowData(slowId, selection) }
    }
    if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId)) {
      return deleteProviderProvider()
    }
    if (IStardustProductTree.TreeOpener.TREE_OPENER.`is`(dataId)) {
      return host.getTreeOpener()
    }
    return null
  }

  private fun getSlowData(dataId: String, selection: IStardustProductTree.TocTreeSelection): Any? {
    if (IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION.`is`(dataId)) {
      return selection
    }
    if (CommonDataKeys.PSI_ELEMENT.`is`(dataId) || CommonDataKeys.PSI_FILE.`is`(dataId)) {
      // For both the PSI element and PSI file keys, this returns the first selected element's
      // topic file, or null if any link is missing.
      return selection.getFirstSelectedTocElement()?.baseTopic?.associatedFile
    }
    if (CommonDataKeys.NAVIGATABLE.`is`(dataId)) {
      // Invalid elements are skipped; if the first valid element's XML element is not Navigatable,
      // null is returned.
      val element = selection.selectedTocElements.firstOrNull { it.isValid }?.xmlElement
      return element as? Navigatable
    }
    return null
  }
}
