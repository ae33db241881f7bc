/*
 * Derives build settings for a ProductProfile from its help module and from build user data stored
 * on it. Module lookups run inside fastReadActionIfNeeded, while the full URL joins user-data
 * values. The keymap name prefers the per-product shortcuts entry and falls back to the source of
 * the module's primary, else secondary, platform.
 */
package nebula.core.config.product

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import java.nio.file.Path
import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.GenerationInput
import nebula.core.config.buildprofiles.findPropertyBundlesForProduct
import nebula.core.config.buildprofiles.findShortcutsForProduct
import nebula.core.config.platforms.Platform
import nebula.core.config.platforms.PlatformsModelOwner
import nebula.core.config.variables.ValueUtils
import nebula.util.fastReadActionIfNeeded

/**
 * A set, so a container file shared by the profile and several descendants appears only once.
 */
val ProductProfile.connectedProducts: Set<VirtualFile>
  get() = buildSet {
    add(containerFile)
    descendantElementsAsList.forEach { add(it.containerFile) }
  }

/**
 * Joins web root, product part, the version (only for release builds) and the given web path with '/'.
 */
fun ProductProfile.computeFullUrl(webPath: String): String {
  val status = getProperty("status")
  val version = getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION)
  val webRoot = getUserData(BuildDataKeys.ContentSettings.WEB_ROOT)?.trimEnd('/')
  val webProductPart = getUserData(BuildDataKeys.ContentSettings.WEB_PATH_PRODUCT_PART)?.trim('/')
  val webVersion = version?.takeIf { it.isNotEmpty() && status == "release" }?.trim('/')
  return listOf(webRoot, webProductPart, webVersion, webPath).joinUrlPathNotNull("/")
}

/**
 * Null and blank parts are skipped, so an unset root or product part adds no empty segment.
 */
private fun List<String?>.joinUrlPathNotNull(sep: String): String = filter { !it.isNullOrBlank() }.joinToString(sep)

fun ProductProfile.declaredKeymapFileName(): String? = customKeymapFile() ?: legacyKeymapFile()

fun ProductProfile.declaredPropMapFiles(): List<Path> = fastReadActionIfNeeded {
  helpModule?.buildProfiles?.findPropertyBundlesForProduct(productKey)?.propertyFiles?.mapNotNull { helpModule?.root?.findFileByRelativePath(it)?.toNioPathOrNull() }
  ?: emptyList()
}

fun ProductProfile.declaredPropMapFolders(): List<Path> = fastReadActionIfNeeded {
  helpModule?.buildProfiles?.findPropertyBundlesForProduct(productKey)?.propertyFolders?.mapNotNull { helpModule?.root?.findFileByRelativePath(it)?.toNioPathOrNull() }
  ?: emptyList()
}

/**
 * If the "primary" key holds something that is not a Platform, this yields null and "secondary" is
 * not tried.
 */
private val PlatformsModelOwner.availablePlatform: Platform?
  get() = root?.let { rootImpl ->
    rootImpl.childElements?.let { elements ->
      when {
        "primary" in elements -> elements["primary"] as? Platform
        "secondary" in elements -> elements["secondary"] as? Platform
        else -> null
      }
    }
  }

private fun ProductProfile.legacyKeymapFile(): String? {
  val platform = fastReadActionIfNeeded { helpModule?.platforms?.availablePlatform } ?: return null
  return platform.src?.let { fastReadActionIfNeeded<String?> { ValueUtils.use(it, this) } }
}

/**
 * Looked up by id, while property bundles are looked up by productKey.
 */
private fun ProductProfile.customKeymapFile(): String? = fastReadActionIfNeeded { helpModule?.buildProfiles?.findShortcutsForProduct(id)?.keymapFile }

fun ProductProfile.getStartingPageWebName(generationInput: GenerationInput): String? {
  return helpModule.findArticle(startingPageId)?.let { generationInput.findWebName(it.id) }
}
