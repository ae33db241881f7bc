/*
 * Computes an MD5 hex digest of a file by streaming it in blocks, and builds a prefix computer
 * that maps keys to short MD5-based prefixes. The prefix computer hashes each key to URL-safe
 * Base64, then a length-limiting wrapper cuts it to six characters and remembers every prefix it
 * has issued, lengthening a clashing one character by character. The shared digest and the
 * issued-prefix set are each guarded by synchronized blocks.
 */
package nebula.core.util

import nebula.core.model.RandomIdProvider
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.Base64

@Throws(IOException::class)
fun Path.md5(): String {
    val md5: MessageDigest = MessageDigest.getInstance("MD5")

    forEachBlock(4096) { buffer, bytesRead -> md5.update(buffer, 0, bytesRead) }

    return md5.digest().toHexString()
}

private fun RandomIdProvider.StablePrefixComputer.withLimitedLength(maxLength: Int): RandomIdProvider.StablePrefixComputer {
    val delegate = this;

    return object : RandomIdProvider.StablePrefixComputer {
        private val myValues: MutableSet<String> = mutableSetOf()

        override fun computeFor(key: String): String? {
            val baseResult = delegate.computeFor(key) ?: return null
            // A 16-byte MD5 digest encodes to 24 Base64 characters, well over the limit of 6; the
            // check runs only when JVM assertions are enabled.
            assert(baseResult.length > maxLength) { "Base result: $baseResult is too small" }
            synchronized(myValues) {
                var result = baseResult.substring(0, maxLength)
                var idx = maxLength
                // extend the prefix until it no longer clashes with an already issued one
                while (myValues.contains(result) && idx < baseResult.length) {
                    result += baseResult[idx]
                    idx++
                }
                // Every result stays in the set, so asking for the same key twice gives "abcdef"
                // and then "abcdefg".
                myValues.add(result)
                return result
            }
        }
    }
}

fun hashedStablePrefixComputer(): RandomIdProvider.StablePrefixComputer? {
    // Returns null when the platform offers no MD5 algorithm.
    val md5 = runCatching { MessageDigest.getInstance("MD5") }.getOrNull() ?: return null
    return RandomIdProvider.StablePrefixComputer {
        synchronized(md5) {
            md5.reset()
            md5.update(it.toByteArray())
            // The URL-safe alphabet uses '-' and '_', and '-' is then swapped for '$'.
            md5.digest().toBase64String().replace('-', '$')
        }
    }.withLimitedLength(6)
}

private fun ByteArray.toHexString(): String {
    // Masking with 0xFF undoes sign extension, so byte -1 prints as "ff" rather than "ffffffff".
    return this.fold(StringBuilder(), { sb, it -> sb.append(String.format("%02x", it.toInt() and 0xFF)) }).toString()
}

private fun ByteArray.toBase64String(): String {
    return Base64.getUrlEncoder().encodeToString(this)
}

private fun Path.forEachBlock(blockSize: Int, action: (ByteArray, Int) -> Unit) {
    val arr = ByteArray(blockSize)
    val input = Files.newInputStream(this)
    // use closes the stream even if the action throws.
    input.use {
        while (true) {
            // The loop ends when read returns -1 at end of stream.
            val size = input.read(arr)
            if (size > 0) {
                action(arr, size)
            } else {
                break
            }
        }
    }

}
