package nebula.core.project.caches

/**
 * Common shape for cached items: an optional id and a modification timestamp.
 */
interface ItemInfo {
    val id: String?
    val lastModified: Long
}
