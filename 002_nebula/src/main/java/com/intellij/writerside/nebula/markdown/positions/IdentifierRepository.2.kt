package com.intellij.writerside.nebula.markdown.positions

import com.intellij.openapi.util.TextRange
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ext.attributes.AttributesNode
import nebula.util.toTextRange

interface IdentifierRepository {

    fun getIdentifiers(): Collection<Identifier>
    fun getIdentifier(name: String): Identifier?
    fun register(identifier: Identifier)

    class Identifier(
        val name: String,
        val range: TextRange,
        val kind: Kind,
    ) {
        enum class Kind {
            DECLARATION,
            HEADING_ANCHOR,
        }
    }

    companion object {
        /**
         * Registrations persist in the repository that the options hold, so one repository
         * collects ids across the whole render.
         */
        val IDENTIFIER_REPOSITORY_KEY = MutableDataKey<IdentifierRepository>("XML_TAG_HTML_MAPPING") { IdentifierRepositoryImpl() }
    }

}

/**
 * Returns the range that contains the text prefix of the heading.
 *
 * ```kotlin
 * # Heading {kind=example}
 *   ^^^^^^^ < this range
 * ```
 * */
fun Heading.computeTextPrefixRange(): TextRange {
    // Children up to the first attributes block are unioned; a heading with no text children
    // yields an empty range.
    return children
        .takeWhile { it !is AttributesNode }
        .fold(TextRange.EMPTY_RANGE) { prefixRange, node ->
            val nodeRange = node.sourceRange.toTextRange()
            // Starting from the empty range, union would otherwise stretch the result back to
            // offset zero.
            if (prefixRange.isEmpty) nodeRange else prefixRange.union(nodeRange)
        }
}

private class IdentifierRepositoryImpl : IdentifierRepository {
    /**
     * Keyed by name: registering a duplicate name replaces the earlier identifier, so the last
     * registration wins.
     */
    private val identifiers = mutableMapOf<String, IdentifierRepository.Identifier>()

    override fun getIdentifiers(): Collection<IdentifierRepository.Identifier> {
        // A live view of the map; later registrations show up in a collection already returned.
        return identifiers.values
    }

    override fun getIdentifier(name: String): IdentifierRepository.Identifier? {
        return identifiers[name]
    }

    override fun register(identifier: IdentifierRepository.Identifier) {
        identifiers[identifier.name] = identifier

    }
}
