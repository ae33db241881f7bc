package nebula.util

/**
 * Parses filter value strings into tokens, handling negation logic.
 *
 * Supported formats:
 * - `"a,b"` - Comma-separated tokens
 * - `"a, b, c"` - Whitespace around tokens is stripped
 * - `"!a,!b"` - Negated tokens
 * - `"!a, !b, !c"` - Mixed format stripped of whitespace
 * - `"!a"` - Single negated token
 */
class TokenFilterParser {
  /**
   * Parsed representation of a filter string.
   */
  data class ParseResult(
    val tokens: List<Token>,
    val isNegated: Boolean,
    val negationCount: Int,
  ) {
    /**
     * Empty names are excluded and duplicates merge, so this set can be smaller than tokens.
     */
    val tokenNames: Set<String> = tokens
      .filter { it.name.isNotEmpty() }
      .map { it.name }
      .toSet()
  }

  /**
   * A single parsed token in a filter value.
   * Contains whether the token is negated, along with the offset of its name in the text.
   */
  data class Token(
    val name: String,
    val isNegated: Boolean,
    val nameOffset: Int = 0,
  ) {
    /**
     * Compared case-sensitively, so "Empty" is an ordinary name.
     */
    val isEmptyToken: Boolean = name == "empty"

    val nameLength: Int = name.length

    fun isValid(): Boolean {
      return VALID_TOKEN_NAME_REGEX.matches(name)
    }

    override fun toString(): String {
      return if (isNegated) "!$name" else name
    }

    companion object {
      private val VALID_TOKEN_NAME_REGEX = Regex("[a-zA-Z0-9_-]+")
    }
  }

  companion object {
    /**
     * Parses a filter value string and returns information about it.
     *
     * Supported formats:
     * - `"a,b"` - Comma-separated tokens
     * - `"a, b, c"` - Whitespace around tokens is stripped
     * - `"!a,!b"` - Negated tokens
     * - `"!a, !b, !c"` - Mixed format stripped of whitespace
     * - `"!a"` - Single negated token
     *
     * The result is negated if any token is negated.
     *
     * @param value The filter value string to parse (e.g., "doc,code", "!file", "")
     * @return Parsed result with tokens, negation info, and name offsets
     */
    @JvmStatic
    fun parse(value: String): ParseResult {
      val rawTokens = mutableListOf<Token>()
      var pos = 0
      val len = value.length
      var isNegated = false

      while (pos < len) {
        var hasNegationAtStart = false

        // Skip leading whitespace before checking for !
        while (pos < len && value[pos].isWhitespace()) {
          pos++
        }

        // Check for ! at current position
        if (pos < len && value[pos] == '!') {
          hasNegationAtStart = true
          // isNegated records that at least one token is negated and is never reset, so "a,!b"
          // counts as negated as a whole.
          isNegated = true
        }

        // Skip past all ! characters and whitespace at current position
        while (pos < len && (value[pos] == '!' || value[pos].isWhitespace())) {
          pos++
        }

        // Parse token name until comma
        if (pos < len) {
          val tokenNameStart = pos
          var tokenNameEnd = pos

          // Find end of token (until comma or end of string)
          while (tokenNameEnd < len && value[tokenNameEnd] != ',') {
            tokenNameEnd++
          }

          // Trim trailing whitespace from token name
          var actualEnd = tokenNameEnd
          // actualEnd is inclusive, so it starts one before the comma and walks back over blanks;
          // e.g. for " a ,b" the first name ends at index 1.
          if (tokenNameEnd > tokenNameStart) {
            actualEnd = tokenNameEnd - 1
            while (actualEnd > tokenNameStart && value[actualEnd].isWhitespace()) {
              actualEnd--
            }
          }

          // A name that is only blanks still keeps one blank character here, since the loop stops
          // at tokenNameStart.
          val rawTokenName = if (tokenNameEnd > tokenNameStart) value.slice(tokenNameStart..actualEnd) else ""
          // Empty entries such as the middle of "a,,b" produce no token, though a bare "!" still
          // marks the result negated.
          if (rawTokenName.isNotEmpty()) {
            rawTokens.add(
              Token(
                name = rawTokenName,
                isNegated = hasNegationAtStart,
                nameOffset = tokenNameStart,
              )
            )
          }
          // Positions stay on the comma, so the step below skips exactly one separator.
          pos = tokenNameEnd
        }

        // Skip past the comma to reach the next token (if there is one)
        if (pos < len) {
          pos++
        }
      }

      val tokens = rawTokens.toList()

      // Count negated tokens
      val negationCount = tokens.count { it.isNegated }

      return ParseResult(
        tokens = tokens,
        isNegated = isNegated,
        negationCount = negationCount,
      )
    }
  }
}
