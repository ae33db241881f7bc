/*
 * Extension helpers that look up files under a help module's root inside a read action when
 * needed; the build configuration lookup never returns null.
 */
@file:JvmName("HelpModuleKt")

package nebula.core.project

import com.intellij.openapi.vfs.VirtualFile

import nebula.core.config.descriptor.DescriptorSearch
import nebula.util.readActionIfNeeded

fun HelpModule.searchBuildConfigurationFile(fileName: String): VirtualFile {
    val buildConfigurationFolder = buildConfigurationFolder
    return readActionIfNeeded {
        root.findChild(buildConfigurationFolder)?.run { findFile(fileName, PathRequirement.of(this)) }
            ?: DescriptorSearch.createEmptyDescriptorFile()
    }
}

/**
 * Falls back to "cfg" when there is no descriptor or it sets no custom folder.
 */
val HelpModule.buildConfigurationFolder: String
    get() = descriptor?.customBuildConfigurationFolder ?: "cfg"

fun HelpModule.findChildFileByName(fileName: String): VirtualFile? =
    readActionIfNeeded { root.findChild(fileName) }
