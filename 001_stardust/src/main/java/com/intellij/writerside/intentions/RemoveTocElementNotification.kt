/*
 * Builds the information notification shown after TOC elements of a product are removed. The title
 * says whether one element or a group was removed. When there are extra notes, the body lists
 * them: redirect messages, start pages reset for the given products, and counts of link and
 * include usages. Blank notes are dropped first, and if none remain, the body simply repeats the
 * title.
 */
package com.intellij.writerside.intentions

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.usageView.UsageInfo
import com.intellij.usages.impl.rules.UsageType
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.search.StardustUsageTypeProvider
import stardust.util.StardustBundle

fun createDeleteTocElementNotification(
  product: ProductProfile,
  elements: List<TocElement>,
  targetForRedirect: String?,
  redirectionRules: Map<String, String?>,
  usages: Array<UsageInfo>,
  updatedStartPageProducts: List<String>,
): Notification {
  assert(elements.isNotEmpty())
  // If assertions are disabled, the zero case still fails here with an error instead of producing
  // a title.
  val redirectionInfo: String = when (elements.size) {
    0 -> error("Unexpected, we checked elements is not empty")
    1 -> StardustBundle.message("RemoveTocElementDialog.notification.element.removed")
    else -> StardustBundle.message("RemoveTocElementDialog.notification.group.removed", elements.size)
  }
  val additionalInfo = additionalNotificationInfo(product, targetForRedirect, redirectionRules, usages, updatedStartPageProducts)
  val fullContent = if (additionalInfo.isEmpty()) {
    redirectionInfo
  } else {
    // Notes are joined with no separator, between the list-start and list-end messages.
    additionalInfo.joinToString(separator = "",
                                prefix = StardustBundle.message("RemoveTocElementDialog.notification.list.start"),
                                postfix = StardustBundle.message("RemoveTocElementDialog.notification.list.end"))
  }
  return NotificationGroupManager.getInstance()
    .getNotificationGroup("Writerside")
    .createNotification(fullContent, NotificationType.INFORMATION)
    .setTitle(redirectionInfo)
}

private fun additionalNotificationInfo(
  product: ProductProfile,
  targetForRedirect: String?,
  redirectionRules: Map<String, String?>,
  usages: Array<UsageInfo>,
  updatedStartPageProducts: List<String>,
) = buildList {
  if (redirectionRules.isNotEmpty()) {
    // Rules whose value is null add nothing. When targetForRedirect is set, every non-null rule
    // adds the same message naming that target, so three such rules give three identical lines.
    redirectionRules.forEach { (element, redirectionRule) ->
      if (redirectionRule == null) return@forEach
      val redirectMessage = if (targetForRedirect == null) {
        StardustBundle.message("RemoveTocElementDialog.notification.redirect", element, redirectionRule)
      } else {
        StardustBundle.message("RemoveTocElementDialog.notification.redirect.placed", targetForRedirect)
      }
      add(redirectMessage)
    }
  }
  addAll(startPageUpdated(updatedStartPageProducts))
  addAll(getUsagesContentForNotification(usages))
}.filter { it.isNotBlank() }

fun startPageUpdated(products: List<String>): Collection<String> = products.map {
  StardustBundle.message("RemoveTocElementDialog.notification.reset.start.page", it)
}

private fun getUsagesContentForNotification(usages: Array<UsageInfo>) = mutableListOf<String>().apply {
  val usagesTypes = getUsagesTypes(usages)
  // The usages are counted by type. For example, types [link, link, include] add the
  // replaced-usage message with 2 and the removed-includes message with 1, and a count of zero
  // adds nothing.
  val linkUsagesSize = usagesTypes.filter { it == StardustUsageTypeProvider.LINK_USAGE_TYPE }.size
  if (linkUsagesSize > 0) {
    add(StardustBundle.message("RemoveTocElementDialog.notification.replaced.usage", linkUsagesSize))
  }
  val includeUsagesSize = usagesTypes.filter { it == StardustUsageTypeProvider.INCLUDE_USAGE_TYPE }.size
  if (includeUsagesSize > 0) {
    add(StardustBundle.message("RemoveTocElementDialog.notification.removed.includes", includeUsagesSize))
  }
}

/**
 * Usages with a null element, or with no type from the provider, are skipped, so the counts can be
 * lower than usages.size.
 */
private fun getUsagesTypes(usages: Array<UsageInfo>): List<UsageType> = StardustUsageTypeProvider().let { typeProvider ->
  usages.mapNotNull { it.element?.let(typeProvider::getUsageType) }
}
