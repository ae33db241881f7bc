package com.intellij.writerside.navigation.model

/**
 * Marks a navigation symbol which is searchable by text e.g., 'Find Usages'.
 */
interface WritersideSearchableSymbol : WritersideSymbol {
    /**
     * The text to find usages of.
     */
    val searchText: String

    /**
     * Additional text to search for.
     */
    val additionalSearchTexts: Collection<String> get() = emptyList()
}
