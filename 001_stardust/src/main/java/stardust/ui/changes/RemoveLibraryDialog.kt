/*
 * Dialog for removing library table-of-contents elements. Its lazily built panel either names the
 * single element, with a checkbox bound to the shared data and a usage count, or reports how many
 * selected elements contain files. The constructor sets the title and modality, then calls init(),
 * which builds the panel.
 */
package stardust.ui.changes

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.util.setMinimumWidth
import com.intellij.writerside.intentions.RemoveTocElementIntention
import java.util.function.Consumer
import javax.swing.Action
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.panel.responsiveText
import stardust.util.StardustBundle.message

@Suppress("UnstableApiUsage")
class RemoveLibraryDialog(elements: List<TocElement>,
                          private val data: TocRemoveDialogData,
                          consumer: Consumer<TocRemoveDialogData?>) : RemoveElementDialog(elements, data, consumer) {

    /**
     * Lazy, so the panel is built during init() after the base class has already computed usages,
     * and cancel applies this same instance.
     */
    override val myPanel: DialogPanel by lazy {
        panel {
            if (fullDialog) {
                row {
                    // Only leading and trailing brackets are trimmed, so "<Lib>" becomes "Lib".
                    val topic = firstElement.getTreeNodeName(firstElement.parentProduct, false)
                    responsiveText(message("RemoveLibraryDialog.remove.message",
                        topic?.trim('<', '>'))).align(Align.FILL).resizableColumn()
                }


                val removeCheckbox = JBCheckBox(message("RemoveLibraryDialog.update.usages.automatically"))
                row {
                    // The checkbox writes shouldRemoveUsages only when the panel is applied, on OK
                    // or cancel.
                    cell(removeCheckbox)
                        .gap(RightGap.SMALL)
                        .bindSelected(data::shouldRemoveUsages)

                    // Five usages show as 5, while none shows the "no" text.
                    text(message("RemoveTocElementDialog.usages.found", if (usages.isNotEmpty()) usages.size else message("no"))).apply {
                        // Shown greyed out as information only.
                        enabled(false)
                    }
                }

            } else {
                row {
                    text(
                        message(
                            "RemoveLibraryDialog.remove.multiselect.message",
                            RemoveTocElementIntention.countElementsWhichContainsFiles(elements)
                        )
                    ).align(AlignX.FILL)
                }
            }
        }.apply {
            setMinimumWidth(this, 380)
        }
    }

    init {
        title = message("RemoveLibraryDialog.remove.toc.element")
        isModal = true
        // Runs after the title and modality are set, and creates the center panel.
        init()
        myOKAction.putValue(Action.NAME, message("RemoveTocElementDialog.remove"))
    }
}
