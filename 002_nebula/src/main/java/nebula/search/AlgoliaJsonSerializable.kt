/*
 * Lets types stream themselves into a Gson JsonWriter or render that output as a standalone
 * string.
 */
package nebula.search

import com.google.gson.stream.JsonWriter
import java.io.StringWriter

interface AlgoliaJsonSerializable {
    fun toAlgoliaJson(writer: JsonWriter)
    fun toAlgoliaJsonString(): String {
        val sw = StringWriter()
        JsonWriter(sw).use { toAlgoliaJson(it); return sw.toString() }
    }
}
