package com.intellij.writerside.ui.solution.changes

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.descriptor.ProductsSource
import stardust.ui.changes.changeAttributeIfNeeded

data class InstanceData @JvmOverloads constructor(
    var name: String,
    var id: String,
    var webPath: String = "",
    var version: String = "",
    var indexed: Boolean = false,
    var isOffline: Boolean = false
) {

    /**
     * Only name and id are required; web path and version may stay empty.
     */
    fun isValid(): Boolean = name.isNotBlank() && id.isNotBlank()

    /**
     * Applies the [InstanceData] to the base instance definition, as described in [ProductsSource].
     * Updates @version and @web-path of the declaration, the build profiles of the module and @name of the tree root.
     *
     * @param product The product that exposes the model element to be edited.
     * @param interactive When set and the id changed, opens a rename dialog for the instance file.
     */
    fun applyToProduct(product: ProductProfile, interactive: Boolean) {
        // Any missing model element aborts the whole apply with no edits, rather than applying
        // part of them.
        val baseDeclarationTag = product.originalDeclaration?.xmlTag ?: return
        val baseDeclarationFile = product.xmlElement?.containingFile ?: return
        val project = product.helpSolution?.baseComponent ?: return
        val topic = product.root?.baseElement ?: return
        // The old id is read before any edits so build profiles can be matched against it in
        // configureBuildProfiles.
        val oldId = topic.getAttributeValue("id") ?: return
        val oldName = product.root?.baseElement?.getAttributeValue("name")

        // All attribute and profile edits run as one write command with global undo, so a single
        // undo reverts them across files.
        WriteCommandAction.writeCommandAction(project).withGlobalUndo().run<Throwable> {
            baseDeclarationTag.changeAttributeIfNeeded("version", version)
            baseDeclarationTag.changeAttributeIfNeeded("web-path", webPath)
            product.helpModule?.let { configureBuildProfiles(it, oldId) }
            // The name attribute is written only on change, to avoid a needless modification.
            if (oldName != name) {
                product.root?.baseElement?.setAttribute("name", name)
            }
        }

        // The rename runs after the write command closes, so the dialog does not open inside the
        // write action; it only happens when interactive and the id differs.
        if (interactive && oldId != id) {
            val newFileName = "$id.tree"
            RenamePsiElementProcessor.forElement(baseDeclarationFile)
                .createDialog(project, baseDeclarationFile, baseDeclarationFile, null)
                .performRename(newFileName)
        }
    }

    companion object {

        /**
         * Creates an empty instance data.
         */
        fun createEmpty(): InstanceData = InstanceData("", "")

        /**
         * Shorthand for creating an instance data from a given product.
         *
         * @param product
         */
        fun createFromProduct(product: ProductProfile): InstanceData = product.run {
            InstanceData(
                name = name,
                id = id.stringValue ?: "",
                webPath = originalDeclaration?.webPublicationPath?.stringValue ?: "",
                version = originalDeclaration?.version?.stringValue ?: "",
                indexed = !(buildProfile?.getNoindexContent(uniqueId, null) ?: true),
                isOffline = buildProfile?.getOfflineArtifact(uniqueId) ?: false
            )
        }
    }
}
