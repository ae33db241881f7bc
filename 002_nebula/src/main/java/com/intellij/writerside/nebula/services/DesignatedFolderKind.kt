/*
 * Pairs each kind of designated folder with the default test a file must pass to be collected from
 * it; resource and code-snippet kinds accept every file.
 */
package com.intellij.writerside.nebula.services

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isImageFile
import nebula.core.content.article.tags.isVideoFile
import com.intellij.writerside.nebula.apidoc.resolve.isOpenApiExtensionFile

enum class DesignatedFolderKind(val defaultFileFilter: (VirtualFile) -> Boolean) {
    IMAGE_FILES({ it.isImageFile }),
    VIDEO_FILES({ it.isVideoFile }),
    ICON_FILES({ it.isImageFile }),
    API_FILES({ it.isOpenApiExtensionFile() }),
    RESOURCE_FILES({ true }),
    CODE_SNIPPET_FILES({ true })
}
