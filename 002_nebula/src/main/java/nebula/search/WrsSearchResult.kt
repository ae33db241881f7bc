/*
 * Collects search hits into one result and writes it as a JSON object with the hit count, the
 * query id and each hit's own JSON. The Builder keeps hits in the order they are added. The limit
 * is applied only in build, so withMaxHits may be called before or after the hits are added.
 */
package nebula.search

import com.google.gson.stream.JsonWriter

class WrsSearchResult private constructor(hits: Iterable<WrsSearchHit>, val id: String) : AlgoliaJsonSerializable {

    /**
     * The hits are copied into a list here, and nbHits reports the size of that list.
     */
    val hits = hits.toList()
    override fun toAlgoliaJson(writer: JsonWriter) {
        writer.beginObject()
        writer.field("nbHits", hits.size)
        writer.field("queryID", id)
        writer.field("hits", hits)
        writer.endObject()
    }

    class Builder constructor(private var id: String) {
        private val hits = mutableListOf<WrsSearchHit>()
        private var hitsLimit = Int.MAX_VALUE

        fun addHit(hit: WrsSearchHit): Builder {
            hits.add(hit)
            return this
        }

        /**
         * The lambda configures a fresh hit builder, as in addHit("T", "u") { withSnippet("s") }.
         */
        inline fun addHit(title: String, url: String, configLambda: WrsSearchHit.Builder.() -> Unit): Builder {
            addHit(WrsSearchHit.Builder(title, url).apply(configLambda).build())
            return this
        }

        fun withMaxHits(limit: Int): Builder {
            this.hitsLimit = limit
            return this
        }

        fun withId(id: String): Builder {
            this.id = id
            return this
        }

        fun build(): WrsSearchResult {
            // With a limit of 2 and 5 hits added, only the first 2 are kept; take throws on a
            // negative limit.
            return WrsSearchResult(hits.take(hitsLimit), id)
        }
    }

    companion object {
        /**
         * A shared result with no hits and the id "0".
         */
        val EMPTY = WrsSearchResult(listOf(), "0")
    }
}
