/*
 * Adapts a parsed legacy keymap to IKeymapModel for one product. Action lookups scan the parsed
 * action list. Layouts are built by grouping actions under each non-blank layout named by their
 * shortcuts. PSI lookups re-resolve the file pointer on every call. Per-product layout
 * availability joins LegacyFilteredLayouts with the help module's platform list, and platform
 * problems are recorded on the product or platform rather than thrown.
 */
package com.intellij.writerside.nebula.keymaps.legacy

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlDocument
import com.intellij.testFramework.LightVirtualFile
import com.intellij.writerside.nebula.keymaps.IAction
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import com.intellij.writerside.nebula.keymaps.ILayout
import com.intellij.writerside.nebula.keymaps.IShortcut
import com.intellij.writerside.nebula.util.nebulaLazy
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.platforms.Platform
import nebula.core.config.product.ProductProfile
import nebula.core.problems.MayBeProblem
import nebula.core.project.HelpModule
import nebula.core.project.caches.ItemInfoImpl
import java.util.stream.Stream

/** Keymap model read from a legacy `<Keymap>` XML file. */
internal class LegacyKeymapModel(
  private val virtualFile: VirtualFilePointer,
  private val keymap: LegacyKeymapModelXml.Keymap,
  private val productId: String,
) : ItemInfoImpl(null, productId,0), IKeymapModel {

  /**
   * Each action joins every layout that any of its shortcuts names, and the map is keyed by layout
   * name. A null action list yields an empty map.
   */
  private val layoutsLazy by nebulaLazy {
    val map = mutableMapOf<String, LegacyKeymapModelXml.Layout>()
    (keymap.actionsImpl ?: emptyList()).forEach { action ->
      val shortcuts = action.shortcutsImpl
      // Tags each parsed shortcut with its owning action id before grouping, which mutates the
      // shortcut objects themselves.
      shortcuts.forEach {
        it.belongsTo = action.id
      }
      shortcuts.forEach {
        val layout = it.layout
        if (layout.isNotBlank()) {
          // The Layout is created the first time its name is seen and reused for later shortcuts.
          map.computeIfAbsent(layout) { LegacyKeymapModelXml.Layout(it) }.apply {
            addAction(action)
            registerAvailableInProduct(productId)
          }
        }
      }
    }
    map
  }

  override val layouts: Map<String, LegacyKeymapModelXml.Layout>
    get() = layoutsLazy

  /**
   * This is a linear scan, so if ids repeat the first matching action wins.
   */
  override fun findActionById(actionId: String): IAction? =
    keymap.actions.firstOrNull { it.id == actionId }

  /**
   * A null action list counts as empty.
   */
  override fun isEmpty(): Boolean
    = keymap.actions?.isEmpty() ?: true

  override fun actionsStream(): Stream<IAction> {
    return keymap.actions.stream()
  }

  private fun findPsiFile(project: Project): PsiFile? {
    val file = virtualFile.file ?: return null
    return PsiManager.getInstance(project).findFile(file)
  }

  /**
   * Reads the live PSI, not the parsed model. It returns null when the pointer no longer resolves
   * or the XML document or root tag is missing. Only direct Action children of the root are
   * searched.
   */
  override fun findActionDeclarationPsi(project: Project, actionId: String): PsiElement? {
    val file = findPsiFile(project) ?: return null
    val document = file.xmlDocument() ?: return null
    val rootTag = document.rootTag ?: return null
    val actions = rootTag.findSubTags("Action")
    return actions.firstOrNull { it.getAttribute("id")?.value == actionId }
  }

  override fun getLayoutsInfos(product: ProductProfile): List<ILayout.LayoutInfo> {
    val map = LegacyFilteredLayouts.getFilteredLayouts(product)
    return map.values.flatten()
  }

  override fun getAvailableLayouts(product: ProductProfile): IKeymapModel.AvailableLayouts {
    val productLayouts = LegacyFilteredLayouts.getFilteredLayouts(product)
    // Load errors are added to the product and then treated as an empty platform list.
    val platforms = product.helpModule.loadPlatforms(product.id)
      .unwrapErrors { product.addError(it) } ?: emptyList()

    // A missing primary or secondary platform leaves its slot as an empty list.
    val demoPlatform = platforms.find { it.id == "primary" }
      ?.let { it.getInfos(productLayouts) }.orEmpty()
    val pdfPlatform = platforms.find { it.id == "secondary" }
      ?.let { it.getInfos(productLayouts) }.orEmpty()

    return IKeymapModel.AvailableLayouts(
      demoPlatform,
      pdfPlatform
    )
  }

  /**
   * Returns one entry per requested layout: the first shortcut in that layout, or null if the
   * action has none there. For layouts [a, b] and shortcuts in a, a, c, the result is {a: first a
   * shortcut, b: null}.
   */
  override fun findShortcuts(actionId: String, layouts: Collection<String>, platform: Key.Platform): Map<String, IShortcut?> {
    val action = findActionById(actionId) ?: return emptyMap()
    val layoutsSet = layouts.takeIf(Collection<String>::isNotEmpty)?.toMutableSet() ?: return emptyMap()
    val result = mutableMapOf<String, IShortcut?>()

    action.shortcuts.forEach { shortcut ->
      val layout = shortcut.layout
      // remove returns false once a layout has been handled, so later shortcuts in the same layout
      // never replace the first one.
      if (layoutsSet.remove(layout) && result[layout] == null) {
        result[layout] = shortcut
      }
    }
    // Any layout still in the set had no matching shortcut.
    layoutsSet.forEach { layout -> result[layout] = null }
    return result
  }

  private fun PsiFile.xmlDocument(): XmlDocument? =
    PsiTreeUtil.findChildOfType(this, XmlDocument::class.java)

  companion object {
    private fun Platform.getInfos(allInfos: Map<String, List<ILayout.LayoutInfo>>): List<ILayout.LayoutInfo> {
      // An unknown platform id records an SCT011 error on the platform and contributes no infos.
      val infos = allInfos[id] ?: emptyList<ILayout.LayoutInfo>().also {
        addError(RuntimeProblem.fromTemplateWithReadyLocation(ProblemId.Shortcut.SCT011,
          "platforms.xml contains unknown platform $id"))
      }
      return infos
    }

    private fun HelpModule.loadPlatforms(productId: String): MayBeProblem<List<Platform>> {
      val platformsFile = platforms
      val platformsRoot = platformsFile.getRoot(productId)
      // With no root for this product, an error is raised only for a real on-disk file. An absent
      // or in-memory LightVirtualFile yields an empty list instead.
      if (platformsRoot == null) {
        val vFile = platformsFile.containerFile
        // a real platforms file exists but has no root for this product
        if (vFile != null && vFile.exists() && vFile !is LightVirtualFile) {
          return MayBeProblem.error(RuntimeProblem.fromTemplateWithReadyLocation(ProblemId.Shortcut.SCT011,
            "platforms.xml"))
        }
        return MayBeProblem.result(emptyList())
      }
      return MayBeProblem.result(platformsRoot.platformsList)
    }
  }
}
