/*
 * Base class for cached items that remember their source file.
 */
package nebula.core.project.caches

import java.nio.file.Files
import java.nio.file.Path

abstract class ItemInfoImpl(
    var sourceFile: Path? = null,
    override val id: String? = null,
    override val lastModified: Long = 0
) : ItemInfo {

    /**
     * An item is expired when it has no source file, when the file's modification time differs
     * from lastModified, or when reading that time fails.
     */
    fun isExpired() = try {
        sourceFile?.let { lastModified == Files.getLastModifiedTime(it).toMillis() } != true
    } catch (ignored: Exception) {
        true
    }
}
