@file:JvmName("LastModifiedDigestKt")

package nebula.util.startup

import java.io.IOException

/** The JSON object `path` to number. `path` can be relative, `number` is Unix-time seconds */
@Throws(IOException::class)
fun parseJsonDigest(json: String): LastModifiedDigest = LastModifiedDigestImpl.parseJson(json)
