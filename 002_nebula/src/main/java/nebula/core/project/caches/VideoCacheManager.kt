/*
 * Merges each module's root `videos.json` into one shared map keyed by video id and counts the
 * entries that were added or replaced.
 */
package nebula.core.project.caches

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.jetbrains.rd.util.concurrentMapOf
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import nebula.core.project.HelpSolution
import nebula.core.project.PathRequirement
import nebula.core.project.videos.VideoInfo

class VideoCacheManager {
  val cache: MutableMap<String, VideoInfo> = concurrentMapOf()

  fun updateCache(solution: HelpSolution): Int {
    var updatedCount = 0
    for (module in solution.helpModules) {
      // Modules without a `videos.json` at their root are skipped.
      val file = module.findFile("videos.json", PathRequirement.of(module.root)) ?: continue
      val videosStream = InputStreamReader(file.inputStream, StandardCharsets.UTF_8)
      val reader = JsonReader(videosStream)

      // Gson reads the whole JSON array, and entries may come back null, which the filter below
      // drops.
      val videos = reader.use { Gson().fromJson<Array<VideoInfo?>>(it, Array<VideoInfo>::class.java) }

      // Keep only videos with an id that are new or differ from the cached entry
      val videosList = videos.filter { videoInfo ->
        videoInfo?.id != null && (cache[videoInfo.id] == null || cache[videoInfo.id] != videoInfo)
      }.toList()

      // Example: three videos, one equal to its cached entry, add 2 to the count. A duplicate id
      // keeps the last entry, and a later module overwrites an earlier one.
      val cachesList = videosList.filterNotNull().associateBy { it.id!! }
      updatedCount += cachesList.size
      cache.putAll(cachesList)
    }
    return updatedCount
  }
}
