/*
 * Maps paths to Unix-second timestamps and returns them as Instants; parseJson builds it from a
 * JSON object using Gson.
 */
package nebula.util.startup

import com.google.gson.Gson

import java.io.IOException
import java.time.Instant
import java.util.LinkedHashMap

internal class LastModifiedDigestImpl(
    val timestamps: Map<String, Long>
) : LastModifiedDigest {

    override fun getLastModified(path: String): Instant? {
        // A missing path and an entry stored as -1 both give null. For example, a stored 60 gives
        // one minute past the epoch.
        val unixTimestamp = timestamps[path]?.takeIf { it != WRONG_VALUE } ?: return null
        return Instant.ofEpochSecond(unixTimestamp)
    }

    companion object {
        private const val WRONG_VALUE = -1L

        @Throws(IOException::class)
        fun parseJson(json: String): LastModifiedDigest {
            // The !! turns a JSON null into a NullPointerException.
            val jsonValues = json.reader().use { Gson().fromJson(it, Map::class.java) }!!

            return LastModifiedDigestImpl(
                LinkedHashMap<String, Long>().apply {
                    // Keys are stored as strings. A fractional number such as 12.9 is truncated to
                    // 12. A value that is neither a number nor a numeric string is stored as -1.
                    jsonValues.forEach { (key, value) ->
                        compute(key.toString()) { _, _ ->
                            // Gson reads JSON numbers as Double, so they are converted directly
                            (value as? Number)?.toLong() ?: value.toString().toLongOrNull() ?: WRONG_VALUE
                        }
                    }
                }
            )
        }

    }
}
