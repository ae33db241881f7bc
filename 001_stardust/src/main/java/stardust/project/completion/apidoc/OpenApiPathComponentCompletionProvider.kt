/*
 * Adapts media path completion to OpenAPI files. The base class walks the path; this subclass
 * supplies four pieces. The directory checker lists only directories that lead to OpenAPI files.
 * Child creation turns only OpenAPI files into suggestions. The designated API folders of the
 * module and its current product add extra entries. The advertisement text points to the extended
 * search.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.apidoc.resolve.isOpenApiExtensionFile
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import stardust.project.HelpModule
import stardust.project.completion.MediaPathComponentCompletionProvider
import stardust.util.StardustBundle

internal class OpenApiPathComponentCompletionProvider : MediaPathComponentCompletionProvider() {

    /**
     * The checker wraps `checkOpenApiDirectory`, which returns true only for non-directory files
     * with an OpenAPI extension.
     */
    override val directoryChecker: DirectoryChecker = DirectoryChecker(::checkOpenApiDirectory)

    override fun MutableList<LookupElement>.addDesignatedFolderComponents(
        module: HelpModule,
        prefixMatcher: PrefixMatcher
    ) {
        val project = module.ideaProject
        // Files are filtered by the API folder kind, the module name and the current product id,
        // which is null when no product is current. Each file is appended to the receiver list.
        DesignatedFolderService.getInstance(project).processFiles(
            DesignatedFolderKind.API_FILES,
            module.name,
            module.solution.currentProduct?.id?.stringValue
        ) { file: VirtualFile -> addFileComponent(this, file) }
    }

    override fun createChildFileComponent(
        file: VirtualFile,
        project: Project,
        prefix: String
    ): MediaPathComponent.ChildFile? {
        // Any file without an OpenAPI extension yields null, so it is not suggested.
        return if (file.isOpenApiExtensionFile()) {
            // The suggestion carries the file's name as its text.
            MediaPathComponent.ChildFile(file, file.name, prefix)
        } else {
            null
        }
    }

    /**
     * The hint includes the first keyboard shortcut bound to the `CodeCompletion` action, telling
     * the user to press it again.
     */
    override fun getExtendedCompletionAdvertisementMessage(): String = StardustBundle.message(
        "completion.press.again.to.search.in.all.project.open.api.possible.files",
        KeymapUtil.getFirstKeyboardShortcutText("CodeCompletion")
    )

    /**
     * Matches the regular OpenAPI files a directory holds at any depth, so only directories that
     * lead to one are listed; a directory itself never matches.
     */
    private fun checkOpenApiDirectory(file: VirtualFile, project: Project): Boolean =
        !file.isDirectory && file.isOpenApiExtensionFile()

    private fun addFileComponent(components: MutableList<LookupElement>, file: VirtualFile) {
        // Each designated file is wrapped as a designated-folder component and turned into exactly
        // one lookup element.
        val component = MediaPathComponent.DesignatedFolderFile(file, "")
        components += component.createLookupElement()
        // Checking for cancellation after each file lets an abandoned completion stop a long
        // folder walk between files.
        ProgressManager.checkCanceled()
    }
}
