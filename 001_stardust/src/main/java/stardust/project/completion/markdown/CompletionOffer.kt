package stardust.project.completion.markdown

import javax.swing.Icon

internal data class CompletionOffer(val name: String, val value: String?, val icon: Icon?) {
    // The icon is not part of the identity of an offer
    override fun equals(other: Any?): Boolean =
        other is CompletionOffer && name == other.name && value == other.value

    /**
     * Hash uses only name and value so that offers equal under equals always share a hash code.
     */
    override fun hashCode(): Int = name.hashCode() * 31 + (value?.hashCode() ?: 0)
}
