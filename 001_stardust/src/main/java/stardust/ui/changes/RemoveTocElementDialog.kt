/*
 * Builds the modal confirmation dialog for removing table-of-contents elements, on top of
 * RemoveElementDialog. When fullDialog is set, it shows the removal message for the first element,
 * a checkbox-gated redirect topic chooser, an "update usages" checkbox and usage counts. Otherwise
 * it shows only an icon and a short multiselect message. The controls write into the same data
 * object that goes to the base constructor with the consumer. myPanel is lazy, so the panel is
 * built only when init() asks for it.
 */
package stardust.ui.changes

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.writerside.intentions.RemoveTocElementIntention
import java.util.function.Consumer
import javax.swing.Action
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.icons.StardustIcons
import stardust.ui.panel.responsiveText
import stardust.ui.topic.PresentableTopic
import stardust.util.StardustBundle

class RemoveTocElementDialog(
  elements: List<TocElement>,
  private val topics: List<PresentableTopic>,
  private val data: TocRemoveDialogData,
  consumer: Consumer<TocRemoveDialogData?>
) : RemoveElementDialog(elements, data, consumer) {

  // Declared before the init block so the delegate exists when init() builds the center panel
  override val myPanel: DialogPanel by lazy {
    panel {
      if (fullDialog) {
        row {
          responsiveText(StardustBundle.message("RemoveTocElementDialog.remove.message", firstElement.getTreeNodeName(firstElement.parentProduct, false)))
            .align(AlignX.FILL)
            .resizableColumn()
        }
        row {
          val redirectCheckBox = checkBox(StardustBundle.message("RemoveTocElementDialog.set.redirect.to"))
            .gap(RightGap.SMALL)
          // The setter stores the chosen topic only while the redirect checkbox is ticked and
          // stores null otherwise, so an unticked box means no redirect.
          comboBox(topics)
            .align(AlignX.FILL).enabledIf(redirectCheckBox.selected).resizableColumn()
            .bindItem({ data.topicForRedirect }, { data.topicForRedirect = if (redirectCheckBox.component.isSelected) it else null })
            .also {
              it.component.apply {
                // Speed search matches what the user types against each topic's textContent.
                ComboboxSpeedSearch.installSpeedSearch(this) { o -> o.textContent }
                renderer = PresentableTopic.ListRenderer()
                // The prototype value sets the combo's preferred size, so its width does not
                // depend on the longest topic in the list.
                setPrototypeDisplayValue(PresentableTopic.TYPICAL)
              }
            }
          contextHelp(StardustBundle.message("RemoveTocElementDialog.redirect.context"))
        }
        row {
          checkBox(StardustBundle.message("RemoveTocElementDialog.update.usages.automatically"))
            .gap(RightGap.SMALL)
            .bindSelected(data::shouldRemoveUsages)
          contextHelp(StardustBundle.message("RemoveTocElementDialog.redirect.update.usages"))

          // A zero count is replaced by the "no" text, so 0 usages shows "no" and 4 usages shows
          // 4.
          text(StardustBundle.message("RemoveTocElementDialog.usages.found", usages.size.takeIf { it != 0 } ?: StardustBundle.message("no")))
            .enabled(false)
          // The start-page line appears only when at least one start-page usage exists.
          if (startPageUsages.isNotEmpty()) {
            text(StardustBundle.message("RemoveTocElementDialog.usages.found.start.page", startPageUsages.size))
              .enabled(false)
          }

        }
      }
      else {
        row {
          icon(StardustIcons.WritersideWindowConfirmation)
          text(StardustBundle.message("RemoveTocElementDialog.remove.multiselect.message"))
            .align(AlignX.FILL)
        }
      }
    }
  }

  init {
    // The title uses the TOC element count from RemoveTocElementIntention, not elements.size.
    title = chooseDialogTitle(RemoveTocElementIntention.countTocElements(elements))
    isModal = true
    // The OK button is renamed only after init() has run.
    init()
    myOKAction.putValue(Action.NAME, StardustBundle.message("RemoveTocElementDialog.remove"))
  }

  private fun chooseDialogTitle(countTocElements: Int): String {
    return when (countTocElements) {
      // An empty selection is rejected by throwing IllegalStateException.
      0 -> {
        throw IllegalStateException("Unexpected, cannot delete empty selection")
      }

      1 -> {
        StardustBundle.message("RemoveTocElementDialog.remove.toc.element")
      }

      else -> {
        // A count of 3 gives the group title with 3 filled in.
        StardustBundle.message("RemoveTocElementDialog.remove.toc.group", countTocElements)
      }
    }
  }
}
