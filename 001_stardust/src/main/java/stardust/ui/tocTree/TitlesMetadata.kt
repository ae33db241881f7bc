/*
 * Pairs a topic-keyed node map with a mutable set of topics that titles depend on.
 */
package stardust.ui.tocTree

data class TitlesMetadata(
    val nodeByTopicMap: Map<String, NebulaTocElementNode>,
    val titleDependsOnOtherTopics: MutableSet<String>
)
