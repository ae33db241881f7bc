package nebula.util

import com.intellij.writerside.nebula.util.fastHash
import org.apache.commons.text.StringEscapeUtils

fun String.ensureEndsWith(suffix: String): String {
  return when {
    this.endsWith(suffix) -> this
    else -> this + suffix
  }
}

fun String.unescapeHtml(): String {
  // "&apos;" is swapped out first because unescapeHtml4 leaves it as is.
  return StringEscapeUtils.unescapeHtml4(this.replace("&apos;", "'"))
}

fun String.sanitizeFileName(): String = trim('/')
  .replace("[^\\p{L}\\p{N}]".toRegex(), "_")
  .replace("_+".toRegex(), "_")

fun String.isHttpProtocol(): Boolean = startsWith("http://") || startsWith("https://")

val INVALID_FILE_NAME_RX = "[<>'%?*\"/\\s\\[\\]:;|=,]".toRegex()

const val FILE_NAME_MAX_LENGTH = 50

fun String?.getValidFileName(): String {
  // A null receiver, or a non-empty name that is empty after trimming underscores, comes out as
  // "_" rather than an empty file name; an empty name stays empty.
  return this?.sanitizeFileName()?.trimStart('_')?.trimEnd('_')?.cut(FILE_NAME_MAX_LENGTH)?.ifEmpty { if (isNullOrEmpty()) "" else "_" } ?: "_"
}

fun String.cut(maxLength: Int): String {
  return if (length > maxLength) {
    // The cut-off tail is replaced by its hash, so long names sharing a 50-character prefix still
    // differ, and the result may exceed maxLength.
    val droppedStringHash = substring(maxLength, length).fastHash()
    substring(0, maxLength) + droppedStringHash
  }
  else this
}

/**
 * Splits a string into chunks of the specified size, ensuring that HTML entities
 * are not split across chunks.
 *
 * This function takes a string and divides it into smaller pieces of the given size.
 * It preserves HTML entities intact, meaning that entities like `&#8203;` will remain whole and not be split
 * between two different chunks. Each chunk holds at most the specified number of units, where a unit is
 * either a single character or a whole HTML entity.
 *
 * @param chunkSize The maximum number of units in each chunk.
 * @return A list of strings, where each string is a chunk of the original string.
 */
fun String.chunkWithEntities(chunkSize: Int): List<String> {
  val htmlEntities = Utils.HTML_ENTITY_PATTERN.toRegex().findAll(this)
  // With no entities the plain character chunking already gives the documented result.
  if (!htmlEntities.any()) return chunked(chunkSize)

  val parts = mutableListOf<String>()
  var startIndex = 0

  htmlEntities.forEach { match ->
    val part = substring(startIndex, match.range.first)
    // split("") yields empty strings at both ends plus one string per character, so empty pieces
    // are dropped before chunking.
    parts.addAll(part.split(""))
    parts.add(match.value)
    // The range is inclusive, so scanning resumes just after the entity's last character.
    startIndex = match.range.last + 1
  }

  if (startIndex < length) {
    val part = substring(startIndex)
    parts.addAll(part.split(""))
  }

  return parts.filter { it.isNotEmpty() }
    .chunked(chunkSize) { it.joinToString("") }
    .filter { it.isNotEmpty() }
}
