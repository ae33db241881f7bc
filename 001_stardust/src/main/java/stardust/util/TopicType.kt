package stardust.util

/**
 * Represents a type of topic.
 */
@Suppress("UNUSED")
enum class TopicType {

    /**
     * Represents a Markdown topic type.
     */
    MD,

    /**
     * Represents an XML topic type.
     */
    XML;
}
