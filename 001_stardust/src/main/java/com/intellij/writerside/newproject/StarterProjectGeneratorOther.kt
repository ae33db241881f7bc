/*
 * A variant of the starter generator that keeps its archive, category and order. It shows a
 * different name and picks its logo by whether standalone Writerside is running.
 */
package com.intellij.writerside.newproject

import com.intellij.writerside.WritersideStandaloneIdeChecker
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle
import javax.swing.Icon

class StarterProjectGeneratorOther : StarterProjectGenerator() {
  override fun getName(): String {
    return StardustBundle.message("ui.projectTemplates.starter.label.other.ides")
  }

  override fun getLogo(): Icon {
    // Standalone Writerside gets a blank icon; other IDEs get the new-project icon.
    return if (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      StardustIcons.emptyIconForStandalone()
    }
    else {
      StardustIcons.NewProjectIcon
    }
  }
}
