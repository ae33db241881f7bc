/*
 * Pairs new-topic data with a topic type, which defaults to TopicType.MD and may be null.
 */
package stardust.ui.views.dom.tree

import stardust.util.TopicType

data class NewArticleDataWithType(var newArticleData: NewArticleData, var type: TopicType? = TopicType.MD)
