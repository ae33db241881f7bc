/*
 * Builds the starter-project wizard panel. A top checkbox turns on a help instance, and a
 * collapsed group holds the instance name, a first-topic checkbox, Markdown/XML radio buttons, a
 * template combo and a title field. Each observable property is seeded lazily from StarterSettings
 * and writes each new value back through afterChange. The radio buttons swap the combo between the
 * MD and XML template lists, and picking a template fills the title with its short name. Controls
 * are enabled only while the checkboxes above them are selected, and validate runs the validators
 * registered on the panel.
 */
package com.intellij.writerside.newproject.ui

import com.intellij.ide.BrowserUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.layout.and
import com.intellij.ui.layout.selected
import com.intellij.writerside.imports.markdown.NewTopicData
import com.intellij.writerside.imports.markdown.StarterSettings
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.convertNameToInstanceId
import javax.swing.JList
import stardust.ui.views.dom.tree.requireNotBlank
import stardust.util.StardustBundle
import stardust.util.TopicType
import stardust.util.extractShortTemplateName

class StarterProjectPanel(
    private val settings: StarterSettings,
    private val parentDisposable: Disposable
) : Disposable {
    val propertyGraph: PropertyGraph = PropertyGraph()
    /**
     * lazyProperty reads settings only on first access, so each control starts from whatever
     * settings hold when the panel binds it.
     */
    private val createHelpInstance: GraphProperty<Boolean> = propertyGraph.lazyProperty { settings.createHelpInstance }
    private val helpInstanceName: GraphProperty<String> = propertyGraph.lazyProperty { settings.instanceData.name }
    private val createFirstTopic: GraphProperty<Boolean> = propertyGraph.lazyProperty { settings.createFirstTopic }
    private val topic: GraphProperty<String> = propertyGraph.lazyProperty { settings.topicData.topic }
    private val template: GraphProperty<String> = propertyGraph.lazyProperty { settings.topicData.fileTemplate }

    init {
        createHelpInstance.afterChange { settings.createHelpInstance = it }
        // A name change also recomputes the instance id from the new name, so the id always
        // follows the name and is never edited on its own here.
        helpInstanceName.afterChange {
            settings.instanceData.name = it
            settings.instanceData.id = it.convertNameToInstanceId()
        }
        createFirstTopic.afterChange { settings.createFirstTopic = it }
        topic.afterChange { settings.topicData.topic = it }
        template.afterChange { settings.topicData.fileTemplate = it }
    }

    /**
     * The list holds internal MD templates first, then MD templates from all templates; nothing
     * removes names that appear in both.
     */
    private val mdTemplates = FileTemplateManager.getDefaultInstance().internalTemplates.toList()
        .getItemsForType(TopicType.MD) +
            FileTemplateManager.getDefaultInstance().allTemplates.toList()
                .getItemsForType(TopicType.MD)
    private val xmlTemplates = FileTemplateManager.getDefaultInstance().internalTemplates.toList()
        .getItemsForType(TopicType.XML) +
            FileTemplateManager.getDefaultInstance().allTemplates.toList()
                .getItemsForType(TopicType.XML)

    private val data: InstanceData = settings.instanceData
    private val topicData: NewTopicData = settings.topicData
    /**
     * Created outside the panel builder so the template combo's change handler can overwrite its
     * text.
     */
    private val titleField = JBTextField()

    /**
     * Bound to the radio button group and defaults to MD, which matches the MD list loaded into
     * the combo at build time.
     */
    internal var type = TopicType.MD

    init {
        // Runs before the panel property below is initialized, so the lazy template property later
        // reads this default. If no MD template exists, a fixed template name is used instead.
        settings.topicData.fileTemplate = mdTemplates.firstOrNull() ?: "Writerside Empty MD Topic"

        // Ties this panel's lifetime to the parent; dispose itself does nothing.
        Disposer.register(parentDisposable, this)
    }

    /**
     * The panel is built when this field initializes, and its validators are registered against
     * the parent disposable rather than this object.
     */
    val panel: DialogPanel = panel {
        // lateinit because both cells are assigned inside row lambdas, and later rows read them to
        // build their enabledIf predicates.
        lateinit var checkBoxHelpInstance: Cell<JBCheckBox>
        lateinit var checkBoxFirstTopic: Cell<JBCheckBox>

        row {
            checkBoxHelpInstance = checkBox(StardustBundle.message("ui.wizard.starter.create.help.instance"))
                .apply {
                    comment(
                        StardustBundle.message(
                            "ui.wizard.starter.create.help.instance.comment",
                            StardustBundle.message("ui.wizard.starter.create.help.instance.comment.url"),
                        )
                    ) { BrowserUtil.browse(it.url) }
                }
            checkBoxHelpInstance.bindSelected(createHelpInstance)
        }

        collapsibleGroup(StardustBundle.message("ui.wizard.starter.create.help.instance.settings")) {
            row {
                label(StardustBundle.message("ui.wizard.starter.create.help.instance.name"))

                // Marked not-blank for validation and given initial focus when the dialog opens.
                textField()
                    .columns(36)
                    .align(Align.FILL)
                    .bindText(helpInstanceName)
                    .requireNotBlank(StardustBundle.message("ui.wizard.starter.create.help.instance.name.error"))
                    .focused()
            }.enabledIf(checkBoxHelpInstance.selected)

            row {
                checkBoxFirstTopic = checkBox(StardustBundle.message("ui.wizard.starter.create.topic.type.label"))

                checkBoxFirstTopic.bindSelected(createFirstTopic)
            }.enabledIf(checkBoxHelpInstance.selected)

            val model = MutableCollectionComboBoxModel<String>()
            // Starts with the MD list and its first entry selected, matching the default type.
            updateTemplateList(model, true)

            // Topic controls need both checkboxes selected; clearing the help-instance checkbox
            // disables them even while first-topic stays checked.
            val firstTopicEnabledPredicate = checkBoxFirstTopic.selected.and(checkBoxHelpInstance.selected)

            indent {
                // The group writes the selected TopicType back into type through the bound
                // property.
                buttonsGroup {
                    row {
                        // Passes its own selected state, so true loads the MD list.
                        radioButton(
                            StardustBundle.message("ui.wizard.starter.create.topic.type.markdown"),
                            TopicType.MD
                        ).onChanged { updateTemplateList(model, it.selected()) }

                        // Passes the negation of its own state, so selecting XML gives false and
                        // loads the XML list. Either button's change therefore lands on the list
                        // for the selected type.
                        radioButton(
                            StardustBundle.message("ui.wizard.starter.create.topic.type.xml"),
                            TopicType.XML
                        ).onChanged { updateTemplateList(model, it.selected().not()) }
                    }
                }.bind(::type.toMutableProperty(), TopicType::class.java).enabledIf(firstTopicEnabledPredicate)

                row {
                    label(StardustBundle.message("ui.wizard.starter.create.topic.template.label")).widthGroup("template")
                    comboBox(model, TemplateCellRenderer())
                        .columns(36)
                        .bindItem(template)
                        .align(Align.FILL)
                        .onChanged {
                            // The full template name is reduced to its short form and copied into
                            // the title field, so choosing a template replaces any typed title.
                            topicData.topic = (it.selectedItem as String).extractShortTemplateName()
                            titleField.text = topicData.topic
                        }
                }.enabledIf(firstTopicEnabledPredicate)

                row {
                    label(StardustBundle.message("ui.wizard.starter.create.topic.title.label")).widthGroup("template")
                    cell(titleField)
                        .columns(36)
                        .align(Align.FILL)
                        .bindText(topic)
                        .requireNotBlank(StardustBundle.message("ui.wizard.starter.create.topic.title.error"))
                }.enabledIf(firstTopicEnabledPredicate)
            }
        }.expanded = false
    }.also { it.registerValidators(parentDisposable) }

    /**
     * filterMd true loads the MD list and false the XML list. Either way the first entry is then
     * selected, so switching type resets the template choice.
     */
    private fun updateTemplateList(model: MutableCollectionComboBoxModel<String>, filterMd: Boolean) {
        model.update(if (filterMd) mdTemplates else xmlTemplates)
        model.selectedItem = model.items.first()
    }

    /**
     * Returns one ValidationInfo for each failing validator, for example a blank instance name or
     * a blank topic title.
     */
    fun validate(): List<ValidationInfo> {
        return panel.validateAll()
    }

    override fun dispose() {
    }

    /**
     * Shows each template by its short name, while the model and the bound property keep the full
     * name.
     */
    private inner class TemplateCellRenderer : SimpleListCellRenderer<String>() {
        override fun customize(
            list: JList<out String>,
            value: String?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null value leaves the renderer's text untouched.
            value?.let { text = it.extractShortTemplateName() }
        }

    }

}
