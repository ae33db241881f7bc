/*
 * Exposes a keymap parsed from an XML file as layouts and actions, and resolves which shortcut an
 * action has on a given layout. Layouts and actions are built lazily from the parsed keymap and
 * indexed by name and by id. Each layout's action list is found by asking every action whether it
 * has shortcuts for that layout. A shortcut lookup first takes one tagged with the exact layout
 * name, then falls back to one matching the layout's platform. Product layout lists come from the
 * build profiles' shortcut settings, and action declarations are found again in the PSI of the
 * source file.
 */
package com.intellij.writerside.nebula.keymaps.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.keymaps.IAction
import com.intellij.writerside.nebula.keymaps.IKeymapModel
import com.intellij.writerside.nebula.keymaps.ILayout
import com.intellij.writerside.nebula.keymaps.IShortcut
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key
import java.util.stream.Stream
import nebula.core.config.buildprofiles.findShortcutsForProduct
import nebula.core.config.product.ProductProfile
import nebula.core.project.caches.ItemInfoImpl
import nebula.util.TokenFilter
import nebula.util.readActionIfNeeded

internal class KeymapModelImpl(
  private val virtualFile: VirtualFilePointer,
  private val xmlKeymap: KeymapModelXml.XmlKeymap,
  productId: String,
) : ItemInfoImpl(null, productId, 0), IKeymapModel {

  /**
   * Built with put, so a later layout with a repeated name replaces the earlier one.
   */
  override val layouts: Map<String, ILayout> by lazy {
    xmlKeymap.layouts.fold(mutableMapOf()) { agg, next ->
      toModelLayout(next).let { agg.put(it.name, it); agg }
    }
  }

  /**
   * Keyed by action id, so a repeated id keeps the last action. Each action holds this model so it
   * can look up layout platforms.
   */
  val actions: Map<String, MyActionImpl> by lazy {
    xmlKeymap.actions.fold(mutableMapOf()) { agg, next ->
      toModelAction(next, model = this).let { agg.put(it.id, it); agg }
    }
  }
  
  private fun toModelLayout(xmlLayout: KeymapModelXml.XmlLayout) = object : ILayout {
    override val name: String = xmlLayout.name
    override val platform: Key.Platform = xmlLayout.platform

    // Lazy, so the model's actions are read only when this list is first asked for.
    override val actions: List<IAction> by lazy {
      this@KeymapModelImpl.actions.values.filter { it.hasShortcutsForLayout(name) }
    }
    // The instances the layout names, or all when it names none.
    override val availableInProducts: TokenFilter = TokenFilter.from(xmlLayout.instance, null)

    override fun toString() = KeymapModelImpl::class.simpleName + "\$toModelLayout: $xmlLayout"
  }

  /**
   * Every requested layout name gets a key. Its value is null when the action id is unknown or no
   * shortcut matches.
   */
  override fun findShortcuts(actionId: String, layouts: Collection<String>, platform: Key.Platform): Map<String, IShortcut?> {
    val action = actionId.let { actions[it] }
    return layouts.fold(mutableMapOf()) { agg, next ->
      agg[next] = action?.findShortcut(next, platform)
      agg
    }
  }
  
  private fun toModelAction(xmlAction: KeymapModelXml.XmlAction, model: IKeymapModel): MyActionImpl {
    return MyActionImpl(xmlAction, model)
  }

  /**
   * Keeps only tags whose name is a layout in this keymap. The shown name is the tag's display
   * name, else its name. Returns empty when the product has no help module, build profiles or
   * shortcut settings.
   */
  override fun getLayoutsInfos(product: ProductProfile): List<ILayout.LayoutInfo> {
    return readActionIfNeeded() {
      product
        .helpModule?.buildProfiles?.findShortcutsForProduct(product.id)
        ?.layouts?.mapNotNull { tag ->
          val name = tag.displayName ?: tag.name ?: return@mapNotNull null
          val layout = layouts[tag.name] ?: return@mapNotNull null
          ILayout.LayoutInfo(layout.name, name, layout.platform)
        } ?: emptyList()
    }
  }

  override fun getAvailableLayouts(product: ProductProfile): IKeymapModel.AvailableLayouts {
    val layouts = getLayoutsInfos(product)
    // Any platform other than PC lands in the second list.
    val (forPC, forMac) = layouts.partition { it.platform == Key.Platform.PC }
    return IKeymapModel.AvailableLayouts(forPC, forMac)
  }

  override fun isEmpty() = xmlKeymap.actions.isEmpty()

  override fun findActionById(actionId: String): IAction? = actions[actionId]

  override fun actionsStream(): Stream<IAction> = actions.values.stream().map<IAction> { it }

  private fun findPsiFile(project: Project): PsiFile? {
    return virtualFile.file?.let { PsiManager.getInstance(project).findFile(it) }
  }
  
  /**
   * Searches the action tags under every actions tag of the root for a matching id attribute.
   * Returns null when the file is gone or is not XML.
   */
  override fun findActionDeclarationPsi(project: Project, actionId: String): PsiElement? {
    val file = findPsiFile(project) ?: return null
    val xml = (file as? XmlFile)?.rootTag ?: return null
    return xml.findSubTags("actions").flatMap { it.findSubTags("action").toList() }
      .find { it.getAttribute("id")?.value == actionId }
  }
  
  internal class MyActionImpl(
    val xmlAction: KeymapModelXml.XmlAction, override val model: IKeymapModel
  ) : ItemInfoImpl(), IAction {
    override val description: String = xmlAction.description ?: ""
    override val id: String = xmlAction.id
    /**
     * A shortcut without a layout gets the empty string as its layout, so it only matches a lookup
     * for "".
     */
    override val shortcuts: List<IShortcut> by lazy {
      xmlAction.shortcuts.map { IShortcut.ShortcutImpl(it.layout ?: "", it.value) }
    }
    

    /**
     * Combines shortcuts tagged with this layout and shortcuts whose platform matches the layout's
     * platform.
     */
    override fun getShortcutsForLayout(layout: String): List<IShortcut> {
      return shortcuts.filter { it.layout == layout } + getLayoutShortcutsByPlatform(layout)
    }

    // an unknown layout has no platform, so no shortcut matches
    private fun getLayoutShortcutsByPlatform(layout: String): List<IShortcut> = xmlAction.shortcuts
      .filter { it.platform == (model.layouts[layout]?.platform ?: emptyList<Key.Platform>()) }
      .map { IShortcut.ShortcutImpl(layout, it.value) }
    
    override fun toString() = KeymapModelImpl::class.simpleName + "\$toModelAction: $xmlAction"

    /**
     * Example: with untagged shortcuts Ctrl+C on PC and Cmd+C on MAC, and layout "mac" on MAC,
     * findShortcut("mac", PC) gives Cmd+C labelled "mac". For an unknown layout it uses
     * defaultPlatform and gives Ctrl+C.
     */
    fun findShortcut(layout: String, defaultPlatform: Key.Platform): IShortcut? {
      val shortcut = xmlAction.shortcuts.find { it.layout == layout } ?: findDefaultShortcut(layout, defaultPlatform) ?: return null
      return IShortcut.ShortcutImpl(layout, shortcut.value)
    }
    
    /**
     * True exactly when getShortcutsForLayout would be non-empty, without building the combined
     * list.
     */
    override fun hasShortcutsForLayout(layout: String): Boolean {
      return shortcuts.any { it.layout == layout } || getLayoutShortcutsByPlatform(layout).isNotEmpty()
    }

    /**
     * Unlike the platform lookup above, this falls back to the caller's platform when the layout
     * is unknown.
     */
    private fun findDefaultShortcut(layout: String, defaultPlatform: Key.Platform): KeymapModelXml.XmlShortcut? {
      val platform = model.layouts[layout]?.platform ?: defaultPlatform
      return xmlAction.shortcuts.find { it.platform == platform }
    }
  }
}
