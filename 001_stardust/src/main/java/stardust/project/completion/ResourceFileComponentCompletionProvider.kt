/*
 * Binds the shared designated-folder provider base to the resource-files folder kind.
 */
package stardust.project.completion

import com.intellij.writerside.nebula.services.DesignatedFolderKind

class ResourceFileComponentCompletionProvider : DesignatedFolderServiceFileComponentProviderBase(
    DesignatedFolderKind.RESOURCE_FILES
)
