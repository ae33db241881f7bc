// Stand-in for the host platform's UsageInfo2UsageAdapter: a found usage shown in a usage view; navigating opens its place.
package com.intellij.usages

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.usageView.UsageInfo

open class UsageInfo2UsageAdapter(val usageInfo: UsageInfo) : Usage {
  override fun isValid(): Boolean = usageInfo.isValid

  override fun navigate(requestFocus: Boolean) {
    val file = usageInfo.virtualFile ?: return
    val range = usageInfo.navigationRange ?: return
    OpenFileDescriptor(usageInfo.element!!.project, file, range.startOffset).navigate(requestFocus)
  }

  override fun canNavigate(): Boolean = isValid && usageInfo.virtualFile != null

  override fun canNavigateToSource(): Boolean = canNavigate()

  override fun toString(): String = usageInfo.toString()
}
