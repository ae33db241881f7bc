package com.intellij.writerside.nebula.markdown.positions

import com.intellij.openapi.util.TextRange
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.util.data.DataKey
import nebula.util.toTextRange

/**
 * Serves as the primary storage for identifiers within the markdown AST.
 *
 * Declarations and references are kept apart and can be looked up by name, offset or range.
 */
class IdentifierRepository {

    data class Identifier(

        /**
         * Name of the identifier
         */
        val name: String,

        /**
         * Represents the range that describes the identifier.
         */
        val range: TextRange,

        /**
         * Indicates what kind of the identifier it is, either declaration or a reference.
         */
        val kind: Kind = Kind.DECLARATION,

        /**
         * Indicates that this identifier is synthetic.
         */
        val isSynthetic: Boolean = false,

        /**
         * Describes secondary ranges that contain the name of the declaration.
         */
        val aliases: List<TextRange> = listOf(),
    ) {
        enum class Kind {
            DECLARATION,
            REFERENCE,
        }
    }

    private class IdentifierContainer {

        /**
         * Identifier is a data class, so a second registration equal in every field collapses into
         * one entry of the name's set.
         */
        private val identifiers: MutableMap<String, MutableSet<Identifier>> = mutableMapOf()

        fun register(identifier: Identifier) {
            val name = identifier.name
            val knownEntries = identifiers[name]
            if (knownEntries == null) {
                identifiers[name] = mutableSetOf(identifier)
            }
            else {
                knownEntries.add(identifier)
            }
        }

        /**
         * mutableMapOf keeps insertion order, so results are grouped by name in the order each
         * name was first registered.
         */
        fun getAll() = identifiers.values.flatten()

        fun getByName(name: String): Set<Identifier> = identifiers[name] ?: emptySet()

        /**
         * Scans every entry. An identifier matches when the offset falls in its main range or in
         * any alias range, so one identifier can be found from several places in the text.
         */
        fun getByOffset(offset: Int) = identifiers.values.asSequence().flatten()
            .filter { it.range.containsOffset(offset) || it.aliases.any { r -> r.containsOffset(offset) } }
            .toList()

        /**
         * An identifier is returned when its whole main range, or the whole of at least one alias,
         * lies inside the given range. Partial overlap does not count.
         */
        fun getByRange(range: TextRange) = identifiers.values.asSequence().flatten()
            .filter { range.contains(it.range) || it.aliases.any { r -> range.contains(r) } }
            .toList()
    }

    private val myDeclarations = IdentifierContainer()

    private val myReferences = IdentifierContainer()

    fun register(identifier: Identifier) {
        val name = identifier.name
        val range = identifier.range
        // Entries with an empty name or an empty range are dropped silently, so they never show up
        // in any lookup, including those registered through registerAll.
        if (name.isEmpty() || range.isEmpty) {
            return
        }

        when (identifier.kind) {
            Identifier.Kind.DECLARATION -> myDeclarations.register(identifier)
            Identifier.Kind.REFERENCE -> myReferences.register(identifier)
        }
    }

    fun registerAll(identifiers: Collection<Identifier>) {
        identifiers.forEach { register(it) }
    }

    //region Declarations
    fun getDeclarations() = myDeclarations.getAll()

    fun getDeclarationsByName(name: String) = myDeclarations.getByName(name)

    fun getDeclarationsByOffset(offset: Int) = myDeclarations.getByOffset(offset)

    fun getDeclarationsByRange(range: TextRange) = myDeclarations.getByRange(range)
    //endregion

    //region References
    fun getReferences() = myReferences.getAll()

    fun getReferencesByName(name: String) = myReferences.getByName(name)

    fun getReferencesByOffset(offset: Int) = myReferences.getByOffset(offset)

    fun getReferencesByRange(range: TextRange) = myReferences.getByRange(range)
    //endregion

    companion object {

        private val KEY_STRING = IdentifierRepository::class.java.simpleName + ":KEY"

        // The default factory gives each data holder without a stored value its own new, empty
        // repository.
        val IDENTIFIER_REPOSITORY_KEY = DataKey<IdentifierRepository>(KEY_STRING) { IdentifierRepository() }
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
