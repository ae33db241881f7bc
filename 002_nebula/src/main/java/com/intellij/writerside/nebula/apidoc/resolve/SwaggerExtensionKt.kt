/*
 * Detects OpenAPI files in two steps: a cheap extension check against the APIDOC resource type,
 * then a full parse by path. A file counts only if the parse yields an OpenAPI object; any
 * exception means false.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.cachesystem.ResourceType

fun VirtualFile.isOpenApiExtensionFile(): Boolean {
    return ResourceType.APIDOC.extensionList.contains(this.extension)
}

fun VirtualFile.isOpenApiFile(): Boolean {
    return if (this.isOpenApiExtensionFile()) {
        try {
            val parseResult = WrsOpenApiParser().readLocation(this.path, null, null)
            parseResult?.openAPI != null
        } catch (e: Exception) {
            false
        }
    } else {
        false
    }
}
