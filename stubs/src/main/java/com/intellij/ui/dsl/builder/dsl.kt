// Stand-in for the host platform's UI DSL (panel { row { cell(...) } }): builds a DialogPanel of labelled rows whose cells bind, validate and enable-by-condition their components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.ButtonGroup
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.JToggleButton
import javax.swing.ListCellRenderer
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.event.HyperlinkEvent
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** A value a cell reads on reset and writes on apply. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> MutableProperty(getter: () -> T, setter: (T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = getter()
  override fun set(value: T) = setter(value)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = MutableProperty({ get() }, { set(it) })

fun <T> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> =
  MutableProperty({ get() }, { value -> if (value != null) set(value) })

/** Builds a panel; its fields show their bound values at once, and [DialogPanel.apply] writes them back. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel(GridBagLayout())
  val builder = PanelImpl(dialogPanel, dialogPanel, null)
  builder.init()
  dialogPanel.reset()
  return dialogPanel
}

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row
  fun row(label: JLabel?, init: Row.() -> Unit): Row
  fun panel(init: Panel.() -> Unit): Panel
  fun indent(init: Panel.() -> Unit): Panel
  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow
  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup
  fun separator(): Row
  fun enabledIf(predicate: ComponentPredicate): Panel
  fun visibleIf(predicate: ComponentPredicate): Panel
}

interface Row {
  fun <T : JComponent> cell(component: T): Cell<T>
  fun <T : JComponent> scrollCell(component: T): Cell<T>
  fun label(text: String): Cell<JLabel>
  fun text(text: String, maxLineLength: Int = 70, action: (HyperlinkEvent) -> Unit = {}): Cell<JEditorPane>
  fun comment(comment: String, maxLineLength: Int = 70, action: (HyperlinkEvent) -> Unit = {}): Cell<JEditorPane>
  fun icon(icon: Icon): Cell<JLabel>
  fun contextHelp(description: String, title: String? = null): Cell<JLabel>
  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>
  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink>
  fun textField(): Cell<JBTextField>
  fun checkBox(text: String): Cell<JBCheckBox>
  fun radioButton(text: String, value: Any? = null): Cell<JBRadioButton>
  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>>
  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>>
  fun textFieldWithBrowseButton(fileChooserDescriptor: FileChooserDescriptor, project: Project? = null,
                                fileChosen: ((chosenFile: VirtualFile) -> String)? = null): Cell<TextFieldWithBrowseButton>
  fun resizableRow(): Row
  fun layout(rowLayout: RowLayout): Row
  fun topGap(topGap: TopGap): Row
  fun bottomGap(bottomGap: BottomGap): Row
  fun enabled(isEnabled: Boolean): Row
  fun visible(isVisible: Boolean): Row
  fun enabledIf(predicate: ComponentPredicate): Row
  fun visibleIf(predicate: ComponentPredicate): Row
  fun visibleIf(property: ObservableProperty<Boolean>): Row
}

interface CollapsibleRow : Row {
  var expanded: Boolean

  /** Whether the dialog's height follows the group as it is expanded or collapsed. */
  var packWindowHeight: Boolean
}

interface Cell<out T : JComponent> {
  val component: T
  fun align(align: Align): Cell<T>
  fun resizableColumn(): Cell<T>
  fun gap(rightGap: RightGap): Cell<T>
  fun widthGroup(group: String): Cell<T>
  fun comment(comment: String?, maxLineLength: Int = 70, action: (HyperlinkEvent) -> Unit = {}): Cell<T>
  fun focused(): Cell<T>
  fun enabled(isEnabled: Boolean): Cell<T>
  fun visible(isVisible: Boolean): Cell<T>
  fun enabledIf(predicate: ComponentPredicate): Cell<T>
  fun visibleIf(predicate: ComponentPredicate): Cell<T>
  fun applyToComponent(task: T.() -> Unit): Cell<T>
  fun onChanged(listener: (component: T) -> Unit): Cell<T>
  fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T>
  fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T>
  fun validationRequestor(validationRequestor: (() -> Unit) -> Unit): Cell<T>
  fun onApply(callback: () -> Unit): Cell<T>
  fun onReset(callback: () -> Unit): Cell<T>
  fun onIsModified(callback: () -> Boolean): Cell<T>
}

/** Radio buttons made inside it form one group, which can be bound to a value: the button made with that value is selected. */
class ButtonsGroup internal constructor(private val panel: PanelImpl) {
  internal val buttons = mutableListOf<Pair<JBRadioButton, Any?>>()
  internal val group = ButtonGroup()

  fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup {
    panel.dialogPanel.onReset { buttons.forEach { (button, value) -> button.isSelected = value == prop.get() } }
    panel.dialogPanel.onApply {
      buttons.firstOrNull { it.first.isSelected }?.second?.let { if (type.isInstance(it)) prop.set(type.cast(it)) }
    }
    panel.dialogPanel.onIsModified { buttons.firstOrNull { it.first.isSelected }?.second != prop.get() }
    return this
  }

  fun <T : Any> bind(prop: KMutableProperty0<T>): ButtonsGroup {
    val property = prop.toMutableProperty()
    panel.dialogPanel.onReset { buttons.forEach { (button, value) -> button.isSelected = value == property.get() } }
    panel.dialogPanel.onApply {
      @Suppress("UNCHECKED_CAST")
      buttons.firstOrNull { it.first.isSelected }?.second?.let { property.set(it as T) }
    }
    panel.dialogPanel.onIsModified { buttons.firstOrNull { it.first.isSelected }?.second != property.get() }
    return this
  }

  fun enabledIf(predicate: ComponentPredicate): ButtonsGroup {
    fun update(enabled: Boolean) = buttons.forEach { it.first.isEnabled = enabled }
    update(predicate.invoke())
    predicate.addListener { update(it) }
    return this
  }
}

internal class PanelImpl(val dialogPanel: DialogPanel, val container: JPanel, val buttonsGroup: ButtonsGroup?) : Panel {
  private var nextRow = 0

  internal fun addRowComponent(component: JComponent, fillVertically: Boolean = false, leftInset: Int = 0) {
    val c = GridBagConstraints().apply {
      gridx = 0
      gridy = nextRow++
      weightx = 1.0
      weighty = if (fillVertically) 1.0 else 0.0
      fill = if (fillVertically) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
      anchor = GridBagConstraints.NORTHWEST
      insets = Insets(2, leftInset, 2, 0)
    }
    container.add(component, c)
  }

  override fun row(label: String?, init: Row.() -> Unit): Row = row(label?.let { JLabel(it) }, init)

  override fun row(label: JLabel?, init: Row.() -> Unit): Row {
    val row = RowImpl(this, label)
    addRowComponent(row.rowPanel)
    row.init()
    return row
  }

  private fun subPanel(leftInset: Int, group: ButtonsGroup?, init: Panel.() -> Unit): Pair<JPanel, PanelImpl> {
    val sub = JPanel(GridBagLayout())
    val builder = PanelImpl(dialogPanel, sub, group ?: buttonsGroup)
    addRowComponent(sub, leftInset = leftInset)
    builder.init()
    return sub to builder
  }

  override fun panel(init: Panel.() -> Unit): Panel = subPanel(0, null, init).second

  override fun indent(init: Panel.() -> Unit): Panel = subPanel(20, null, init).second

  override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
    // The indent flag is ignored and the title becomes a titled border around the content; the
    // platform draws a titled separator above the content and indents the content when indent is
    // true.
    val (sub, _) = subPanel(0, null, init)
    if (title != null) sub.border = BorderFactory.createTitledBorder(title)
    return RowImpl.forComponent(this, sub)
  }

  override fun collapsibleGroup(title: String, indent: Boolean, init: Panel.() -> Unit): CollapsibleRow {
    // A toggle button serves as the title here; the platform draws a titled separator with an
    // expand arrow.
    val toggle = JToggleButton(title)
    addRowComponent(toggle)
    val (sub, _) = subPanel(if (indent) 20 else 0, null, init)
    val owner: PanelImpl = this
    val row = object : RowImpl(owner, null), CollapsibleRow {
      override var packWindowHeight: Boolean = false

      override var expanded: Boolean
        get() = toggle.isSelected
        set(value) {
          toggle.isSelected = value
          sub.isVisible = value
          if (packWindowHeight) {
            val window = javax.swing.SwingUtilities.getWindowAncestor(sub)
            if (window != null) window.setSize(window.width, window.preferredSize.height)
          }
        }
    }
    toggle.addActionListener { row.expanded = toggle.isSelected }
    row.expanded = true
    return row
  }

  override fun buttonsGroup(title: String?, indent: Boolean, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(this)
    val (sub, _) = subPanel(if (indent) 20 else 0, group, init)
    if (title != null) sub.border = BorderFactory.createTitledBorder(title)
    return group
  }

  override fun separator(): Row {
    val separator = JSeparator()
    addRowComponent(separator)
    return RowImpl.forComponent(this, separator)
  }

  override fun enabledIf(predicate: ComponentPredicate): Panel {
    // This sets every nested component directly, so it overwrites states set by nested enabled or
    // enabledIf calls; the platform combines a component's own enabled state with its parents'.
    setEnabledDeep(container, predicate.invoke())
    predicate.addListener { setEnabledDeep(container, it) }
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Panel {
    container.isVisible = predicate.invoke()
    predicate.addListener { container.isVisible = it }
    return this
  }
}

internal fun setEnabledDeep(component: Component, enabled: Boolean) {
  component.isEnabled = enabled
  if (component is java.awt.Container) component.components.forEach { setEnabledDeep(it, enabled) }
}

internal open class RowImpl(val parent: PanelImpl, label: JLabel?) : Row {
  val rowPanel = JPanel(GridBagLayout())
  private var column = 0

  init {
    // A filler at the end takes the free width while no cell asks for it, so the cells stay at the left.
    rowPanel.add(javax.swing.Box.createHorizontalGlue(), GridBagConstraints().apply { gridx = 1000; weightx = 0.0001 })
    // The label is just the first cell of this row's own grid, so labels of different rows do not
    // line up; the platform puts row labels in a shared column so the cells after them align.
    if (label != null) addComponent(label, resizable = false, fill = false)
  }

  companion object {
    fun forComponent(parent: PanelImpl, component: JComponent): RowImpl =
      object : RowImpl(parent, null) {}.also { it.external = component }
  }

  internal var external: JComponent? = null
  private val rowComponent: JComponent get() = external ?: rowPanel

  internal fun addComponent(component: JComponent, resizable: Boolean, fill: Boolean): GridBagConstraints {
    val c = GridBagConstraints().apply {
      gridx = column++
      gridy = 0
      weightx = if (resizable) 1.0 else 0.0
      this.fill = if (fill) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
      anchor = GridBagConstraints.WEST
      insets = Insets(0, 0, 0, 6)
    }
    rowPanel.add(component, c)
    return c
  }

  internal fun relayout(component: JComponent, change: GridBagConstraints.() -> Unit) {
    val layout = rowPanel.layout as GridBagLayout
    val c = layout.getConstraints(component)
    c.change()
    layout.setConstraints(component, c)
    rowPanel.revalidate()
  }

  override fun <T : JComponent> cell(component: T): Cell<T> {
    addComponent(component, resizable = false, fill = false)
    return CellImpl(this, component, component)
  }

  override fun <T : JComponent> scrollCell(component: T): Cell<T> {
    val scroll = JBScrollPane(component)
    addComponent(scroll, resizable = false, fill = false)
    return CellImpl(this, component, scroll)
  }

  override fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /**
   * Both text and comment ignore maxLineLength here; the platform uses it to wrap their lines at
   * about that many characters.
   */
  private fun html(text: String, action: (HyperlinkEvent) -> Unit): JEditorPane =
    JEditorPane("text/html", "<html><body>$text</body></html>").apply {
      isEditable = false
      isOpaque = false
      border = null
      addHyperlinkListener { if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) action(it) }
    }

  override fun text(text: String, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<JEditorPane> = cell(html(text, action))

  override fun comment(comment: String, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<JEditorPane> =
    cell(html(comment, action).apply { foreground = java.awt.Color.GRAY })

  override fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  override fun contextHelp(description: String, title: String?): Cell<JLabel> =
    cell(JLabel("?").apply { toolTipText = if (title != null) "<html><b>$title</b><br>$description</html>" else description })

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })

  override fun textField(): Cell<JBTextField> = cell(JBTextField())

  override fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  override fun radioButton(text: String, value: Any?): Cell<JBRadioButton> {
    val button = JBRadioButton(text)
    parent.buttonsGroup?.let {
      it.group.add(button)
      it.buttons += button to value
    }
    return cell(button)
  }

  override fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>?): Cell<ComboBox<T>> {
    val combo = ComboBox(model)
    if (renderer != null) combo.renderer = renderer
    return cell(combo)
  }

  override fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T>?): Cell<ComboBox<T>> {
    val model = DefaultComboBoxModel<T>()
    items.forEach { model.addElement(it) }
    return comboBox(model, renderer)
  }

  override fun textFieldWithBrowseButton(fileChooserDescriptor: FileChooserDescriptor, project: Project?,
                                         fileChosen: ((chosenFile: VirtualFile) -> String)?): Cell<TextFieldWithBrowseButton> {
    val field = TextFieldWithBrowseButton()
    field.addActionListener {
      val chosen = FileChooser.chooseFile(fileChooserDescriptor, field, project, null)
      if (chosen != null) field.text = fileChosen?.invoke(chosen) ?: chosen.path
    }
    return cell(field)
  }

  override fun resizableRow(): Row {
    val c = (parent.container.layout as GridBagLayout).getConstraints(rowComponent)
    c.weighty = 1.0
    c.fill = GridBagConstraints.BOTH
    (parent.container.layout as GridBagLayout).setConstraints(rowComponent, c)
    return this
  }

  /**
   * The row layout is ignored here; the platform uses it to decide which of the row's cells align
   * with columns of other rows.
   */
  override fun layout(rowLayout: RowLayout): Row = this

  override fun topGap(topGap: TopGap): Row {
    // This replaces the whole border, so a later bottomGap drops this gap and a group row loses
    // its titled border; in the platform, top and bottom gaps add up and leave the row's look
    // alone.
    rowComponent.border = BorderFactory.createEmptyBorder(if (topGap == TopGap.SMALL) 4 else 8, 0, 0, 0)
    return this
  }

  override fun bottomGap(bottomGap: BottomGap): Row {
    rowComponent.border = BorderFactory.createEmptyBorder(0, 0, if (bottomGap == BottomGap.SMALL) 4 else 8, 0)
    return this
  }

  override fun enabled(isEnabled: Boolean): Row {
    setEnabledDeep(rowComponent, isEnabled)
    return this
  }

  override fun visible(isVisible: Boolean): Row {
    rowComponent.isVisible = isVisible
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Row {
    enabled(predicate.invoke())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Row {
    visible(predicate.invoke())
    predicate.addListener { visible(it) }
    return this
  }

  override fun visibleIf(property: ObservableProperty<Boolean>): Row {
    visible(property.get())
    property.afterChange { visible(it) }
    return this
  }
}

internal class CellImpl<T : JComponent>(private val row: RowImpl, override val component: T, private val viewComponent: JComponent) : Cell<T> {
  private val dialogPanel: DialogPanel get() = row.parent.dialogPanel

  override fun align(align: Align): Cell<T> {
    // Only horizontal fill, right and centre plus vertical fill take effect here; the platform
    // also places a cell at the top, centre or bottom of its row.
    val x = when (align) {
      is AlignX -> align
      is AlignBoth -> align.x
      else -> null
    }
    row.relayout(viewComponent) {
      when (x) {
        AlignX.FILL -> fill = GridBagConstraints.HORIZONTAL
        AlignX.RIGHT -> anchor = GridBagConstraints.EAST
        AlignX.CENTER -> anchor = GridBagConstraints.CENTER
        else -> {}
      }
      if (align is AlignBoth && align.y == AlignY.FILL) fill = GridBagConstraints.BOTH
      if (x == AlignX.FILL || x == AlignX.RIGHT) weightx = 1.0
    }
    return this
  }

  override fun resizableColumn(): Cell<T> {
    row.relayout(viewComponent) { weightx = 1.0 }
    return this
  }

  override fun gap(rightGap: RightGap): Cell<T> {
    row.relayout(viewComponent) { insets = Insets(0, 0, 0, if (rightGap == RightGap.SMALL) 6 else 16) }
    return this
  }

  /**
   * This is ignored here; the platform gives every cell of one width group the width of the
   * widest.
   */
  override fun widthGroup(group: String): Cell<T> = this

  override fun comment(comment: String?, maxLineLength: Int, action: (HyperlinkEvent) -> Unit): Cell<T> {
    // The comment becomes a tooltip, and maxLineLength and action are ignored; the platform shows
    // the comment as text under the component, with clicked links passed to action.
    if (comment != null) component.toolTipText = comment
    return this
  }

  override fun focused(): Cell<T> {
    dialogPanel.preferredFocusedComponent = component
    return this
  }

  override fun enabled(isEnabled: Boolean): Cell<T> {
    viewComponent.isEnabled = isEnabled
    component.isEnabled = isEnabled
    return this
  }

  override fun visible(isVisible: Boolean): Cell<T> {
    viewComponent.isVisible = isVisible
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Cell<T> {
    enabled(predicate.invoke())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Cell<T> {
    visible(predicate.invoke())
    predicate.addListener { visible(it) }
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  override fun onChanged(listener: (component: T) -> Unit): Cell<T> {
    when (val c = component as JComponent) {
      is JTextComponent -> c.document.addDocumentListener(onAnyChange { listener(component) })
      is TextFieldWithBrowseButton -> c.textField.document.addDocumentListener(onAnyChange { listener(component) })
      is AbstractButton -> c.addItemListener { listener(component) }
      is javax.swing.JComboBox<*> -> c.addItemListener { listener(component) }
    }
    return this
  }

  /** The component a validation looks at: the text field of a field with a browse button, else the cell's own. */
  private fun validated(): JComponent = (component as? TextFieldWithBrowseButton)?.textField ?: component as JComponent

  override fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    dialogPanel.addValidationOnApply(component) { ValidationInfoBuilder(validated()).callback(component) }
    return this
  }

  override fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    dialogPanel.addValidationOnInput(component) { ValidationInfoBuilder(validated()).callback(component) }
    return this
  }

  /**
   * The requestor is never called here; the platform hands it a callback that revalidates the cell
   * each time the requestor fires.
   */
  override fun validationRequestor(validationRequestor: (() -> Unit) -> Unit): Cell<T> = this

  override fun onApply(callback: () -> Unit): Cell<T> {
    dialogPanel.onApply(callback)
    return this
  }

  override fun onReset(callback: () -> Unit): Cell<T> {
    dialogPanel.onReset(callback)
    return this
  }

  override fun onIsModified(callback: () -> Boolean): Cell<T> {
    dialogPanel.onIsModified(callback)
    return this
  }
}

internal fun onAnyChange(action: () -> Unit): DocumentListener = object : DocumentListener {
  override fun insertUpdate(e: DocumentEvent) = action()
  override fun removeUpdate(e: DocumentEvent) = action()
  override fun changedUpdate(e: DocumentEvent) = action()
}

private fun <T : JComponent> Cell<T>.bind(read: () -> Unit, write: () -> Unit, modified: () -> Boolean): Cell<T> =
  onReset(read).onApply(write).onIsModified(modified)

fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> {
  component.text = text
  return this
}

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> =
  bind({ component.text = prop.get() }, { prop.set(component.text) }, { component.text != prop.get() })

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bindText(MutableProperty(getter, setter))

fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> {
  component.text = property.get()
  component.document.addDocumentListener(onAnyChange { if (property.get() != component.text) property.set(component.text) })
  property.afterChange { if (component.text != it) component.text = it }
  return this
}

@JvmName("bindTextBrowse")
fun Cell<TextFieldWithBrowseButton>.bindText(prop: MutableProperty<String>): Cell<TextFieldWithBrowseButton> =
  onReset { component.text = prop.get() }.onApply { prop.set(component.text) }.onIsModified { component.text != prop.get() }

@JvmName("bindTextBrowse")
fun Cell<TextFieldWithBrowseButton>.bindText(prop: KMutableProperty0<String>): Cell<TextFieldWithBrowseButton> =
  bindText(prop.toMutableProperty())

fun <T : AbstractButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> =
  bind({ component.isSelected = prop.get() }, { prop.set(component.isSelected) }, { component.isSelected != prop.get() })

fun <T : AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> = bindSelected(prop.toMutableProperty())

fun <T : AbstractButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> {
  component.isSelected = property.get()
  component.addItemListener { if (property.get() != component.isSelected) property.set(component.isSelected) }
  property.afterChange { if (component.isSelected != it) component.isSelected = it }
  return this
}

fun <T, C : ComboBox<T>> Cell<C>.bindItem(prop: MutableProperty<T?>): Cell<C> =
  onReset { component.selectedItem = prop.get() }
    .onApply {
      @Suppress("UNCHECKED_CAST")
      prop.set(component.selectedItem as T?)
    }
    .onIsModified { component.selectedItem != prop.get() }

fun <T, C : ComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> =
  bindItem(MutableProperty(getter, setter))

fun <T, C : ComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> {
  component.selectedItem = property.get()
  component.addItemListener {
    @Suppress("UNCHECKED_CAST")
    val item = component.selectedItem as T
    if (item != null && property.get() != item) property.set(item)
  }
  property.afterChange { if (component.selectedItem != it) component.selectedItem = it }
  return this
}

fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  return this
}

@JvmName("columnsCombo")
fun <T : javax.swing.JComboBox<*>> Cell<T>.columns(columns: Int): Cell<T> {
  component.prototypeDisplayValue
  component.preferredSize = java.awt.Dimension(columns * component.getFontMetrics(component.font).charWidth('m'), component.preferredSize.height)
  return this
}

@JvmName("columnsBrowse")
fun Cell<TextFieldWithBrowseButton>.columns(columns: Int): Cell<TextFieldWithBrowseButton> {
  component.textField.columns = columns
  return this
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> {
  component.rows = rows
  return this
}

/** Selected state of the cell's button, as a predicate other cells can be enabled or shown by. */
val Cell<AbstractButton>.selected: ComponentPredicate
  get() {
    val button = component
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected
      override fun addListener(listener: (Boolean) -> Unit) {
        button.addChangeListener { listener(button.isSelected) }
      }
    }
  }

fun <T : AbstractButton> Cell<T>.actionListener(actionListener: (event: ActionEvent, component: T) -> Unit): Cell<T> {
  component.addActionListener { actionListener(it, component) }
  return this
}
