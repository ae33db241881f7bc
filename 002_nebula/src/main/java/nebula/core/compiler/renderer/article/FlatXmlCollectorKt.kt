/*
 * Joins folder segments into a relative Path and appends an optional last segment; the topic file
 * name is resolved onto the result.
 */
@file:JvmName("FlatXmlCollectorKt")

package nebula.core.compiler.renderer.article

import java.nio.file.Path

internal fun pathFromSegments(segments: List<String>, optionalLast: String?): Path {
    if (segments.isEmpty()) {
        // With no segments and no last segment, the result is the empty relative path.
        val s = if (optionalLast != null) optionalLast else ""
        return Path.of(s)
    }
    var base = segments.fold(Path.of("")) { acc, segment ->
        acc.resolve(segment)
    }
    if (optionalLast != null) {
        base = base.resolve(optionalLast)
    }
    return base
}
