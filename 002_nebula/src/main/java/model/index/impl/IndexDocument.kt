/*
 * Pairs a topic name with a map from each lowercased word to that topic's records containing it.
 * Its hash code is the name's hash.
 */
package model.index.impl

internal class IndexDocument(val name: String, val wordToRecordIndex: Map<String, List<IndexRecord>>) {

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other === null) return false
        if (this === other) return true
        if (other !is IndexDocument) return false
        if (name !== other.name) return false
        return true
    }
}
