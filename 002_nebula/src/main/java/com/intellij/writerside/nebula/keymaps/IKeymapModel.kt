/*
 * Models a parsed keymap, meaning layouts keyed by id, actions and shortcut lookups per product
 * and platform. parseKeymapFile builds a model by reading the file's text and trying two text
 * parsers in turn. The first parser that does not throw IOException wins. AvailableLayouts splits
 * layout infos into a PC list and a Mac list and exposes their ids.
 */
package com.intellij.writerside.nebula.keymaps

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText
import com.intellij.psi.PsiElement
import com.intellij.writerside.nebula.cachesystem.client.getPsiFileText
import com.intellij.writerside.nebula.keymaps.impl.KeymapModelParserImpl
import com.intellij.writerside.nebula.keymaps.legacy.LegacyKeymapModelParser
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key
import java.io.IOException
import java.util.stream.Stream
import nebula.core.config.product.ProductProfile
import nebula.core.project.caches.ItemInfo

interface IKeymapModel : ItemInfo {
    val layouts: Map<String, ILayout>

    fun isEmpty(): Boolean

    fun findActionById(actionId: String): IAction?
    fun actionsStream(): Stream<IAction>
    fun findActionDeclarationPsi(project: Project, actionId: String): PsiElement?

    fun getLayoutsInfos(product: ProductProfile): List<ILayout.LayoutInfo>

    fun getAvailableLayouts(product: ProductProfile): AvailableLayouts

    /**
     * Resolves a display name to a layout id through the product's layout infos, then looks that
     * id up in layouts. It returns null if either step finds nothing.
     */
    fun getLayoutByName(product: ProductProfile, name: String): ILayout? =
        getLayoutsInfos(product).find { it.name == name }?.id?.let(layouts::get)

    fun findShortcuts(
        actionId: String,
        layouts: Collection<String>,
        platform: Key.Platform,
    ): Map<String, IShortcut?>

    data class AvailableLayouts(
        val forPC: List<ILayout.LayoutInfo>,
        val forMac: List<ILayout.LayoutInfo>,
    ) {
        // The ids are computed once on first access. allLayouts puts the PC ids first, then the
        // Mac ids.
        val primary by lazy { forPC.map { it.id } }
        val secondary by lazy { forMac.map { it.id } }

        fun allLayouts(): List<String> = primary + secondary
    }

    interface TextParser {
        fun isRecognizedStart(startOfText: String): Boolean

        @Throws(IOException::class)
        fun parse(disposable: Disposable, file: VirtualFile, text: String, productId: String): IKeymapModel
    }

    companion object {
        @JvmStatic
        val NO_LAYOUTS_AVAILABLE = AvailableLayouts(emptyList(), emptyList())

        @JvmStatic
        fun parseKeymapFile(project: Project, keymapFile: VirtualFile, productId: String): IKeymapModel? {
            // Text from getPsiFileText is preferred, and the file is read directly only when that
            // call returns null.
            val text = project.getPsiFileText(keymapFile) ?: keymapFile.readText()
            // Only the first 100 characters are used for recognition. A 40-character text is used
            // whole.
            val beginning = text.substring(0, 100.coerceAtMost(text.length))
            // The parser that recognizes the start of the text is tried first
            val parsers = if (KeymapModelParserImpl.isRecognizedStart(beginning)) {
                arrayOf(KeymapModelParserImpl, LegacyKeymapModelParser)
            } else {
                arrayOf(LegacyKeymapModelParser, KeymapModelParserImpl)
            }
            val errors = arrayListOf<Exception>()
            for (parser in parsers) {
                try {
                    // The project is passed as the Disposable. Only IOException moves on to the
                    // next parser, and any other exception escapes this method.
                    return parser.parse(project, keymapFile, text, productId)
                } catch (e: IOException) {
                    errors.add(e)
                }
            }
            val logger = Logger.getInstance(IKeymapModel::class.java)
            logAllErrors(logger, "Can not parse keymap file", errors)
            // Null means both parsers threw IOException, and their errors have already been
            // logged.
            return null
        }

        private fun logAllErrors(logger: Logger, message: String, errors: List<Exception>) {
            // With two errors, the messages read "error 0 of 2" and "error 1 of 2", because the
            // index is zero-based. An empty list logs nothing.
            when (errors.size) {
                0 -> {}
                1 -> logger.error(message, errors.first())
                else -> {
                    errors.forEachIndexed { index, e ->
                        logger.error("$message: (error $index of ${errors.size})", e)
                    }
                }
            }
        }
    }
}
