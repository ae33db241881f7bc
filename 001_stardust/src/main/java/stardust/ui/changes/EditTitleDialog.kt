/*
 * A modal dialog edits a topic's main title, a per-product title and a title used only in the
 * table of contents, all held in a TocData. Each text field is bound to a TocData property, so
 * typed values are written back into that same object, which getData returns. Only the main title
 * is required, and its blank check runs both while typing and when OK is pressed. The three fields
 * are also passed pairwise to dependentFields before the panel is built.
 */
package stardust.ui.changes

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.ui.util.setMinimumWidth
import com.intellij.writerside.ui.dependentFields

import javax.swing.JComponent

import org.jetbrains.annotations.Nls

import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

@Suppress("UnstableApiUsage")
class EditTitleDialog(
    private val tocData: TocData,
    private val product: String
) : DialogWrapper(true) {
    private val DOCUMENTATION_LINK = "https://www.jetbrains.com/help/writerside/changing-topic-title.html"

    /**
     * These are created as properties above the init block, so they already exist when
     * dependentFields receives them and when init() builds the panel, because Kotlin runs
     * initializers in declaration order.
     */
    private val titleField = JBTextField()
    private val productTitleField = JBTextField()
    private val tocTitleField = JBTextField()

    init {
        title = StardustBundle.message("EditTitleDialog.edit.title")
        isModal = true

        dependentFields(titleField, productTitleField) { it }
        dependentFields(titleField, tocTitleField) { it }
        dependentFields(productTitleField, tocTitleField) { it }

        // This must come last, because DialogWrapper.init() calls createCenterPanel, which reads
        // tocData, product and the fields.
        init()
    }

    /**
     * Returns the same object the fields are bound to, so read it after the dialog closes with OK
     * to see the edited titles.
     */
    fun getData() = tocData

    override fun createCenterPanel(): JComponent {
        return panel {
            row(StardustBundle.message("EditTitleDialog.topic.title")) {
                cell(titleField)
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .bindText(tocData::title)
                    .requireNotBlank(StardustBundle.message("EditTitleDialog.title.error"))
                    .focused()
            }
            collapsibleGroup(StardustBundle.message("EditTitleDialog.advanced")) {
                row(StardustBundle.message("EditTitleDialog.title.for", product)) {
                    cell(productTitleField)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .bindText(tocData::customTitle)
                        .comment(StardustBundle.message("EditTitleDialog.comment.web.title"))
                }
                row(StardustBundle.message("EditTitleDialog.toc.only.title")) {
                    cell(tocTitleField)
                        .align(AlignX.FILL)
                        .resizableColumn()
                        .bindText(tocData::tocTitle)
                        .comment(
                            StardustBundle.message(
                                "EditTitleDialog.comment.toc.only.title",
                                DOCUMENTATION_LINK
                            )
                        )
                }
            }.apply {
                // Lets the dialog height follow the advanced group as it is expanded or collapsed.
                packWindowHeight = true
            }
        }.apply {
            minimumWidth = 450
        }
    }

    private fun Cell<JBTextField>.requireNotBlank(@Nls message: String): Cell<JBTextField> =
        validationOnApply { requireNotBlank(message) }
            .validationOnInput { requireNotBlank(message) }
            as Cell<JBTextField>

    private fun ValidationInfoBuilder.requireNotBlank(@Nls message: String): ValidationInfo? {
        val field = component as? JBTextField
        // A component that is not a JBTextField also yields an error. Example: "   " fails, and
        // "Intro" passes.
        return if (field?.text == null || StringUtil.isEmptyOrSpaces(field.text))
            error(message)
        else
            null
    }

    companion object {
        @JvmStatic
        fun getInstance(tocElement: TocElement, product: String) =
            EditTitleDialog(createTocDataFromToc(tocElement), product)
    }
}
