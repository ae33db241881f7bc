// Stand-in for the host platform's UsageInfoToUsageConverter: turns found usages into usages of a view.
package com.intellij.usages

import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo

object UsageInfoToUsageConverter {
  @JvmStatic
  fun convert(primaryElements: Array<out PsiElement>, usageInfos: Array<out UsageInfo?>): Array<Usage> =
    usageInfos.filterNotNull().map { UsageInfo2UsageAdapter(it) }.toTypedArray()
}
