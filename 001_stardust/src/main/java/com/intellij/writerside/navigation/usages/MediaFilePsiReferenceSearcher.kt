/*
 * Supplies the extra name that the shared file reference search looks under when the searched file
 * is a dark image.
 */
package com.intellij.writerside.navigation.usages

import nebula.util.ImageName

/**
 * Searches for references to media files, also under the base name of dark image variants
 */
class MediaFilePsiReferenceSearcher : WritersideFilePsiReferenceSearcherBase() {
    override fun getAdditionalFileNames(fileName: String): Set<String> {
        val imageName = ImageName.of(fileName)
        if (imageName.isDark) {
            return setOf(imageName.base().toString())
        }
        // Images that are not dark add no names, so only the file's own name is searched.
        return emptySet()
    }
}
