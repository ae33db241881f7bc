/*
 * Maintains a cache of icon infos keyed by icon id and refreshed from each help module's icon map
 * file. An update scans the modules whose descriptor settings hold an enabled icon cache element.
 * It reads their icon map XML from the images folder under a read action and stores the entries
 * that are new or whose hash changed.
 */
package nebula.core.project.caches

import com.intellij.util.ThrowableRunnable
import com.jetbrains.rd.util.concurrentMapOf

import nebula.core.config.descriptor.IconCache
import nebula.core.project.HelpSolution
import nebula.core.project.icons.IconInfo
import nebula.core.project.icons.IconInfos
import nebula.util.SdsUtil
import nebula.util.Utils
import nebula.util.fastReadActionIfNeeded

class IconCacheManager {
    val cache = concurrentMapOf<String, IconInfo>()

    /**
     * Returns how many entries were added or replaced; modules without a descriptor, settings or
     * icon cache element are skipped, and a missing icon map counts as no icons.
     */
    fun updateCache(solution: HelpSolution): Int {
        var iconsAffected = 0
        for (helpModule in solution.helpModules) {
            val descriptor = helpModule.descriptor ?: continue
            val settings = descriptor.settings ?: continue
            val iconCacheSettings = fastReadActionIfNeeded {
                settings.childElementsAsList.filterIsInstance<IconCache>().firstOrNull()
            } ?: continue
            if (fastReadActionIfNeeded { iconCacheSettings.isEnabled } == true) {
                Utils.throwingReadActionIfNeeded(ThrowableRunnable<Throwable> {
                    // collect all IconInfos for the module
                    val iconMapFile = helpModule.findFile(ICON_MAP_FILENAME, helpModule.imagesFolder)
                    val iconInfos: List<IconInfo> = iconMapFile?.let {
                        SdsUtil.readObject(it, IconInfos::class.java, SdsUtil.DataType.XML).infoList
                    } ?: emptyList()
                    // filter them by id and hash from cache
                    iconInfos.filter { iconInfo ->
                        if (iconInfo.id == null) {
                            // Infos without an id can't be keyed, so they are dropped.
                            false
                        } else {
                            // @formatter:off
                            cache[iconInfo.id].let { it == null || needToUpdateCache(it, iconInfo) }
                            // @formatter:on
                        }
                    }.forEach { iconInfo ->
                        // update iconmaps to cache
                        iconsAffected++
                        cache[iconInfo.id!!] = iconInfo.also { it.sourceFile = iconMapFile?.toNioPath() }
                    }
                })
            }
        }
        return iconsAffected
    }

    private fun needToUpdateCache(cachedInfo: IconInfo, newElement: IconInfo): Boolean {
        return cachedInfo.hash != newElement.hash
    }

    companion object {
        private const val ICON_MAP_FILENAME = "iconmap.xml"
    }
}
