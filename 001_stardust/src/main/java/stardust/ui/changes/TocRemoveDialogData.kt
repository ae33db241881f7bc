/*
 * Holds the choices made in a TOC removal dialog and decides for each usage whether it gets
 * removed, using the removal flag and the usages excluded in a usage view.
 */
package stardust.ui.changes

import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageView
import stardust.project.navigation.TopicIdReferenceProvider
import stardust.ui.topic.PresentableTopic

data class TocRemoveDialogData @JvmOverloads constructor(var topicForRedirect: PresentableTopic?,
                                                         var shouldRemoveUsages: Boolean = true,
                                                         private var excludedUsages: Set<UsageInfo> = emptySet()) {
    /**
     * Replaces the whole exclusion set; excluded entries that are not UsageInfo2UsageAdapter are
     * dropped, so they count as not excluded.
     */
    fun setExcludedUsagesFrom(usageView: UsageView) {
        excludedUsages = usageView.excludedUsages
            .filterIsInstance<UsageInfo2UsageAdapter>()
            .map(UsageInfo2UsageAdapter::usageInfo)
            .toSet()
    }

    /**
     * Topic ID references are never removed, even when removal is on and the usage is not
     * excluded.
     */
    fun shouldBeRemoved(usageInfo: UsageInfo): Boolean =
        shouldRemoveUsages && !excludedUsages.contains(usageInfo) &&
                usageInfo.reference !is TopicIdReferenceProvider.TopicIdReference
}
