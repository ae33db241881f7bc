package com.intellij.writerside.nebula.text

/**
 * A fragment of text that delegates [CharSequence] to its [content].
 */
internal data class SplitBlock(
    /**
     * The text of the block.
     */
    private val content: CharSequence,
) : CharSequence by content {

    /**
     * Returns the wrapped text itself rather than the data-class form, so the block can be used
     * wherever its string value is expected.
     */
    override fun toString(): String = content.toString()
}
