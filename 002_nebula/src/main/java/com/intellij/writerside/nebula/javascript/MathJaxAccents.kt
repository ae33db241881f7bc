/*
 * Rewrites accented Latin letters in a TeX string as ASCII accent commands. Inside \text, \textbf
 * and \textit arguments it uses text-mode forms such as \'e, and elsewhere math-mode forms such as
 * \acute e. escapeAccentedLetters passes the string through tokenizeTex, which tags each token
 * with whether it sits inside such an argument. It then replaces every character that has an entry
 * in the matching escape map and keeps all others. createEscapes builds the two maps lazily, once
 * per mode, from per-block tables filled by small per-accent builders, and a null entry means the
 * letter stays as it is.
 */
package com.intellij.writerside.nebula.javascript

import org.jetbrains.annotations.TestOnly

/**
 * Each map is built on the first escape call that needs it and reused afterwards, and lazy's
 * default mode synchronizes that first build.
 */
private val textModeEscapes by lazy { createEscapes(textMode = true) }
private val mathModeEscapes by lazy { createEscapes(textMode = false) }

/**
 * The alternatives are tried in order. First comes a backslash command with an optional group
 * holding whitespace plus one character, then a plain or backslash-escaped brace, then a run with
 * no backslashes or braces, and last any single character, such as a backslash before punctuation.
 * Group 1 uses Java's ASCII-only \w, so in \textÉ the command ends at \text and É is lexed
 * separately.
 */
private val LEXER = "(\\\\\\w+)(\\s+.)?|\\\\?[{}]|[^\\\\{}]+|.".toRegex()

/**
 * Exposes the private tokenizer to tests without widening its visibility.
 */
@TestOnly
fun test_tokenizeTex(tex: String) = tokenizeTex(tex)

/**
 * A really dumb tokenizer that returns mostly everything as-is with special
 * case for \text{/\textbf{/\textit{ commands to indicate that it's no longer in math mode.
 *
 * It's only a tokenizer, and not an AST parser, so it won't catch some edge cases, like `\text{(}{)}`.
 */
private fun tokenizeTex(tex: String) = sequence {
  // Brace nesting depth inside a text command
  var depth = 0
  // True while tokens belong to the argument of a text command. depth only changes while this is
  // true, so depth is always 0 whenever it is false.
  var inText = false

  // Splitting lets the trims below see a bare command name and a standalone brace or character.
  // For example, \textbf {x} yields \textbf, " {", x and }, where the first two come from one
  // match.
  for (token in LEXER.findAll(tex).flatMap {
    if (it.groups[2] != null) {
      // Always split \command + whitespace into separate tokens.
      listOf(it.groupValues[1], it.groupValues[2])
    }
    else {
      listOf(it.value)
    }
  }) {
    // Each token is tagged with the mode in force before it is processed. A \text command
    // therefore stays in the outer mode, while the tokens after it, including its opening brace,
    // are text mode.
    yield(Token(token, textMode = inText))

    // Only unescaped braces count, because \{ and \} trim to two characters. The depth check ends
    // text mode after one token when a text command has no brace group: in \text é, the token " é"
    // is yielded as text mode and the mode resets right after it.
    if (token.trim() == "{" && inText) depth++
    if (depth == 0) inText = false
    // Trace of \text{a{b}}: \text sets inText, the first { makes depth 1 and the second makes 2.
    // The first } drops depth to 1, and the second drops it to 0 and ends text mode. A } outside
    // text mode changes nothing.
    when (token.trim()) {
      "\\textbf", "\\textit", "\\text" -> inText = true
      "}" -> if (inText && --depth == 0) inText = false
    }
  }
}

/**
 * Characters with no entry in the chosen map, including all ASCII, pass through unchanged, so an
 * empty or accent-free string comes back equal. For example, é outside any text command becomes
 * \acute e, while \text{é} becomes \text{\'e}.
 */
fun escapeAccentedLetters(tex: String) = buildString {
  for (token in tokenizeTex(tex)) {
    // The mode comes from each token, so one call can produce both forms.
    val escapeMap = if (token.textMode) textModeEscapes else mathModeEscapes
    for (c in token.value) {
      // Characters are looked up one UTF-16 unit at a time, which covers every key because all
      // keys are single chars below U+0200.
      append(escapeMap[c] ?: c.toString())
    }
  }
}

/**
 * Every table is built with the same mode flag. The text and math maps therefore hold the same
 * keys, except where a builder returns null in only one mode, as postDot does.
 */
private fun createEscapes(textMode: Boolean): Map<Char, String> {
  // Latin-1 Supplement
  val latin1Supplement = arrayOf<Pair<Char, String?>>(
    '\u00C0' to grave('A'),
    '\u00C1' to acute(textMode, 'A'),
    '\u00C2' to circumflex(textMode, 'A'),
    '\u00C3' to tilde(textMode, 'A'),
    '\u00C4' to umlaut(textMode, 'A'),
    '\u00C5' to ring('A'),
    '\u00C6' to null,
    '\u00C7' to cedilla('C'),
    '\u00C8' to grave('E'),
    '\u00C9' to acute(textMode, 'E'),
    '\u00CA' to circumflex(textMode, 'E'),
    '\u00CB' to umlaut(textMode, 'E'),
    '\u00CC' to grave('I'),
    '\u00CD' to acute(textMode, 'I'),
    '\u00CE' to circumflex(textMode, 'I'),
    '\u00CF' to umlaut(textMode, 'I'),
    '\u00D0' to null,
    '\u00D1' to tilde(textMode, 'N'),
    '\u00D2' to grave('O'),
    '\u00D3' to acute(textMode, 'O'),
    '\u00D4' to circumflex(textMode, 'O'),
    '\u00D5' to tilde(textMode, 'O'),
    '\u00D6' to umlaut(textMode, 'O'),
    '\u00D7' to null,
    '\u00D8' to null,
    '\u00D9' to grave('U'),
    '\u00DA' to acute(textMode, 'U'),
    '\u00DB' to circumflex(textMode, 'U'),
    '\u00DC' to umlaut(textMode, 'U'),
    '\u00DD' to acute(textMode, 'Y'),
    '\u00DE' to null,
    '\u00DF' to null,
    '\u00E0' to grave('a'),
    '\u00E1' to acute(textMode, 'a'),
    '\u00E2' to circumflex(textMode, 'a'),
    '\u00E3' to tilde(textMode, 'a'),
    '\u00E4' to umlaut(textMode, 'a'),
    '\u00E5' to ring('a'),
    '\u00E6' to null,
    '\u00E7' to cedilla('c'),
    '\u00E8' to grave('e'),
    '\u00E9' to acute(textMode, 'e'),
    '\u00EA' to circumflex(textMode, 'e'),
    '\u00EB' to umlaut(textMode, 'e'),
    '\u00EC' to grave('i'),
    '\u00ED' to acute(textMode, 'i'),
    '\u00EE' to circumflex(textMode, 'i'),
    '\u00EF' to umlaut(textMode, 'i'),
    '\u00F0' to null,
    '\u00F1' to tilde(textMode, 'n'),
    '\u00F2' to grave('o'),
    '\u00F3' to acute(textMode, 'o'),
    '\u00F4' to circumflex(textMode, 'o'),
    '\u00F5' to tilde(textMode, 'o'),
    '\u00F6' to umlaut(textMode, 'o'),
    '\u00F7' to null,
    '\u00F8' to null,
    '\u00F9' to grave('u'),
    '\u00FA' to acute(textMode, 'u'),
    '\u00FB' to circumflex(textMode, 'u'),
    '\u00FC' to umlaut(textMode, 'u'),
    '\u00FD' to acute(textMode, 'y'),
    '\u00FE' to null,
    '\u00FF' to umlaut(textMode, 'y'),
  )

  // Latin Extended-A
  val latinExtendedA = arrayOf<Pair<Char, String?>>(
    '\u0100' to bar(textMode, 'A'),
    '\u0101' to bar(textMode, 'a'),
    '\u0102' to breve(textMode, 'A'),
    '\u0103' to breve(textMode, 'a'),
    '\u0104' to ogonek('A'),
    '\u0105' to ogonek('a'),
    '\u0106' to acute(textMode, 'C'),
    '\u0107' to acute(textMode, 'c'),
    '\u0108' to circumflex(textMode, 'C'),
    '\u0109' to circumflex(textMode, 'c'),
    '\u010A' to dot(textMode, 'C'),
    '\u010B' to dot(textMode, 'c'),
    '\u010C' to caron(textMode, 'C'),
    '\u010D' to caron(textMode, 'c'),
    '\u010E' to caron(textMode, 'D'),
    '\u010F' to postAp(textMode, 'd'),
    '\u0110' to null,
    '\u0111' to null,
    '\u0112' to bar(textMode, 'E'),
    '\u0113' to bar(textMode, 'e'),
    '\u0114' to breve(textMode, 'E'),
    '\u0115' to breve(textMode, 'e'),
    '\u0116' to dot(textMode, 'E'),
    '\u0117' to dot(textMode, 'e'),
    '\u0118' to ogonek('E'),
    '\u0119' to ogonek('e'),
    '\u011A' to caron(textMode, 'E'),
    '\u011B' to caron(textMode, 'e'),
    '\u011C' to circumflex(textMode, 'G'),
    '\u011D' to circumflex(textMode, 'g'),
    '\u011E' to breve(textMode, 'G'),
    '\u011F' to breve(textMode, 'g'),
    '\u0120' to dot(textMode, 'G'),
    '\u0121' to dot(textMode, 'g'),
    '\u0122' to cedilla('G'),
    '\u0123' to acute(textMode, 'g'),
    '\u0124' to circumflex(textMode, 'H'),
    '\u0125' to circumflex(textMode, 'h'),
    '\u0126' to bar(textMode, 'H'),
    '\u0127' to bar(textMode, 'h'),
    '\u0128' to tilde(textMode, 'I'),
    '\u0129' to tilde(textMode, 'i'),
    '\u012A' to bar(textMode, 'I'),
    '\u012B' to bar(textMode, 'i'),
    '\u012C' to breve(textMode, 'I'),
    '\u012D' to breve(textMode, 'i'),
    '\u012E' to ogonek('I'),
    '\u012F' to ogonek('i'),
    '\u0130' to dot(textMode, 'I'),
    '\u0131' to null,
    '\u0132' to null,
    '\u0133' to null,
    '\u0134' to circumflex(textMode, 'J'),
    '\u0135' to circumflex(textMode, 'j'),
    '\u0136' to cedilla('K'),
    '\u0137' to cedilla('k'),
    '\u0138' to null,
    '\u0139' to acute(textMode, 'L'),
    '\u013A' to acute(textMode, 'l'),
    '\u013B' to cedilla('L'),
    '\u013C' to cedilla('l'),
    '\u013D' to postAp(textMode, 'L'),
    '\u013E' to postAp(textMode, 'l'),
    '\u013F' to dot(textMode, 'L'),
    '\u0140' to postDot(textMode, 'l'),
    '\u0141' to null,
    '\u0142' to null,
    '\u0143' to acute(textMode, 'N'),
    '\u0144' to acute(textMode, 'n'),
    '\u0145' to cedilla('N'),
    '\u0146' to cedilla('n'),
    '\u0147' to caron(textMode, 'N'),
    '\u0148' to caron(textMode, 'n'),
    '\u0149' to "'n",
    '\u014A' to null,
    '\u014B' to null,
    '\u014C' to bar(textMode, 'O'),
    '\u014D' to bar(textMode, 'o'),
    '\u014E' to breve(textMode, 'O'),
    '\u014F' to breve(textMode, 'o'),
    '\u0150' to doubleAcute('O'),
    '\u0151' to doubleAcute('o'),
    '\u0152' to null,
    '\u0153' to null,
    '\u0154' to acute(textMode, 'R'),
    '\u0155' to acute(textMode, 'r'),
    '\u0156' to cedilla('R'),
    '\u0157' to cedilla('r'),
    '\u0158' to caron(textMode, 'R'),
    '\u0159' to caron(textMode, 'r'),
    '\u015A' to acute(textMode, 'S'),
    '\u015B' to acute(textMode, 's'),
    '\u015C' to circumflex(textMode, 'S'),
    '\u015D' to circumflex(textMode, 's'),
    '\u015E' to cedilla('S'),
    '\u015F' to cedilla('s'),
    '\u0160' to caron(textMode, 'S'),
    '\u0161' to caron(textMode, 's'),
    '\u0162' to cedilla('T'),
    '\u0163' to cedilla('t'),
    '\u0164' to caron(textMode, 'T'),
    '\u0165' to postAp(textMode, 't'),
    '\u0166' to bar(textMode, 'T'),
    '\u0167' to bar(textMode, 't'),
    '\u0168' to tilde(textMode, 'U'),
    '\u0169' to tilde(textMode, 'u'),
    '\u016A' to bar(textMode, 'U'),
    '\u016B' to bar(textMode, 'u'),
    '\u016C' to breve(textMode, 'U'),
    '\u016D' to breve(textMode, 'u'),
    '\u016E' to ring('U'),
    '\u016F' to ring('u'),
    '\u0170' to doubleAcute('U'),
    '\u0171' to doubleAcute('u'),
    '\u0172' to ogonek('U'),
    '\u0173' to ogonek('u'),
    '\u0174' to circumflex(textMode, 'W'),
    '\u0175' to circumflex(textMode, 'w'),
    '\u0176' to circumflex(textMode, 'Y'),
    '\u0177' to circumflex(textMode, 'y'),
    '\u0178' to umlaut(textMode, 'Y'),
    '\u0179' to acute(textMode, 'Z'),
    '\u017A' to acute(textMode, 'z'),
    '\u017B' to dot(textMode, 'Z'),
    '\u017C' to dot(textMode, 'z'),
    '\u017D' to caron(textMode, 'Z'),
    '\u017E' to caron(textMode, 'z'),
    '\u017F' to null,
  )

  // Latin Extended-B
  val latinExtendedB = arrayOf<Pair<Char, String?>>(
    '\u01CD' to caron(textMode, 'A'),
    '\u01CE' to caron(textMode, 'a'),
    '\u01CF' to caron(textMode, 'I'),
    '\u01D0' to caron(textMode, 'i'),
    '\u01D1' to caron(textMode, 'O'),
    '\u01D2' to caron(textMode, 'o'),
    '\u01D3' to caron(textMode, 'U'),
    '\u01D4' to caron(textMode, 'u'),
    '\u01E6' to caron(textMode, 'G'),
    '\u01E7' to caron(textMode, 'g'),
    '\u01E8' to caron(textMode, 'K'),
    '\u01E9' to caron(textMode, 'k'),
    '\u01F4' to acute(textMode, 'G'),
    '\u01F5' to acute(textMode, 'g'),
  )

  // The tables are concatenated in block order, and keys must be unique across all of them.
  val escapes = listOf(*latin1Supplement, *latinExtendedA, *latinExtendedB)

  // Letters mapped to null are left as they are.
  return buildMap {
    for ((c, esc) in escapes) {
      if (esc != null) {
        // put returns the value it replaced. The assertion flags a repeated key only when JVM
        // assertions are enabled; otherwise the later entry silently wins.
        val previous = put(c, esc)
        assert(previous == null)
      }
    }
  }
}

/**
 * grave, doubleAcute, ring, cedilla and ogonek return null for any letter and mode, so every
 * letter listed with them is dropped from both maps and left as-is.
 */
private fun grave(letter: Char) = null
/**
 * Text-mode accents such as \' and \^ are single non-letter control symbols, so the letter can
 * follow without a space. The math forms are letter-named commands and need the space; for
 * example, acute(false, 'E') gives \acute E.
 */
private fun acute(textMode: Boolean, letter: Char) = if (textMode) "\\'$letter" else "\\acute $letter"
private fun doubleAcute(letter: Char) = null
private fun circumflex(textMode: Boolean, letter: Char) = if (textMode) "\\^$letter" else "\\hat $letter"
private fun tilde(textMode: Boolean, letter: Char) = if (textMode) "\\~$letter" else "\\tilde $letter"
private fun umlaut(textMode: Boolean, letter: Char) = if (textMode) "\\\"$letter" else "\\ddot $letter"
private fun ring(letter: Char) = null
private fun cedilla(letter: Char) = null
private fun dot(textMode: Boolean, letter: Char) = if (textMode) "\\.$letter" else "\\dot $letter"
private fun bar(textMode: Boolean, letter: Char) = if (textMode) "\\=$letter" else "\\bar $letter"
private fun caron(textMode: Boolean, letter: Char) = if (textMode) "\\v $letter" else "\\check $letter"
private fun breve(textMode: Boolean, letter: Char) = if (textMode) "\\u $letter" else "\\breve $letter"
private fun ogonek(letter: Char) = null

// Accent written after the letter, e.g. for the caron of ď, ľ and ť
private fun postAp(textMode: Boolean, letter: Char) = if (textMode) "$letter\\'{}" else "$letter\\acute{}"

/**
 * In math mode this returns null, so the letter is left as it is there. In text mode, 'l' gives
 * l\.{}.
 */
private fun postDot(textMode: Boolean, letter: Char) = if (textMode) "$letter\\.{}" else null
