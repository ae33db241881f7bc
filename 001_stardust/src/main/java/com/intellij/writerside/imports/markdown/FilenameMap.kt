package com.intellij.writerside.imports.markdown

import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.extension
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension

/**
 * Builds a map from the original path of a resource to a new, unique name with which the resource should
 * be included in the Writerside project.
 * Names already taken by existing files and by previously mapped resources are avoided: on a clash the names of
 * parent directories are prepended first, then a number is appended, and finally a random UUID is used.
 */
internal class FilenameMap(
    private val copyFromRoot: Path, // used only for determining the new name
    existingFilenames: List<Path>,
    private val postProcessingStep: ((String) -> String)? = null,
) : Map<Path, String> {
    private val takenNames = HashSet(existingFilenames.map { it.name })
    private val nameMap = mutableMapOf<Path, String>()

    private fun post(s: String) = postProcessingStep?.invoke(s) ?: s

    /**
     * Lookup assigns on first use: any path, even one never seen, gets a name reserved and stored,
     * so repeated calls for the same path return the same name.
     */
    override fun get(key: Path): String = nameMap.getOrPut(key) {
        var basename = key.nameWithoutExtension
        var filename: String = post("$basename.${key.extension}")
        var fileParent = key.parent
        var attempts = 0
        var number = 0
        while (filename in takenNames) {
            filename = when {
                // Only the first two clashes try prepending a parent directory name, and only
                // while the grandparent stays under copyFromRoot; e.g. root/a/b/img.png can become
                // b_img.png, then a_b_img.png.
                ++attempts <= 2 && fileParent.parent.startsWith(copyFromRoot) -> {
                    basename = "${fileParent.name}_$basename"
                    fileParent = fileParent.parent
                    post("$basename.${key.extension}")
                }
                // Numbered names continue from the possibly prefixed basename, e.g. a_b_img1.png,
                // until attempt 1000, after which a UUID suffix is used.
                attempts <= 1000 -> post("$basename${++number}.${key.extension}")
                else -> post("$basename-${UUID.randomUUID()}.${key.extension}")
            }
        }
        takenNames += filename
        nameMap[key] = filename
        filename
    }

    override val entries: Set<Map.Entry<Path, String>>
        get() = nameMap.entries

    override val keys: Set<Path>
        get() = nameMap.keys

    override val size: Int
        get() = nameMap.size

    override fun isEmpty(): Boolean = nameMap.isEmpty()

    /**
     * Existing filenames count as values too, so this is true for names never produced by get.
     */
    override fun containsValue(value: String): Boolean = value in takenNames
    override fun containsKey(key: Path): Boolean = nameMap.containsKey(key)
    override val values: Collection<String>
        get() = takenNames
}
