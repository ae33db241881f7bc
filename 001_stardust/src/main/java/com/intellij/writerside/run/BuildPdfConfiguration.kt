/*
 * Builds a PDF of one documentation instance as an IntelliJ run configuration. The settings live
 * in a BuildPdfState held in the base class's `values`; the private properties here read and write
 * through it, converting paths between stored forward-slash form and the platform's form. MyEditor
 * copies those properties into Swing fields in resetEditorFrom and back in applyEditorTo. At run
 * time getState checks the output folder and hands `this` to StardustRunProfileState through
 * PdfStartOptionsProvider; initOptionsForPdf turns the same properties into starter options. In
 * the editor, the layout combo is refilled and shown or hidden whenever the instance combo's
 * selection changes.
 */
package com.intellij.writerside.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.execution.configurations.WithoutOwnBeforeRunSteps
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.selected
import com.intellij.util.PathUtil
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBFont
import com.intellij.writerside.analytics.BuildPdfUsageCollector
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.text.ArticleTextChecker
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import com.intellij.writerside.settings.WritersideSettings
import java.awt.event.ItemEvent
import java.io.File
import java.io.PrintStream
import java.nio.file.Path
import javax.swing.JComponent
import nebula.util.i18n.NebulaBundle
import nebula.util.startup.PdfBuildOptions
import nebula.util.startup.PdfTitlePageBuildOptions
import nebula.util.startup.StarterStopper
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.util.StardustBundle
import stardust.util.Writerside

/**
 * The base class receives a state already filled by BuildPdfState.forProduct, so instance name and
 * id start from the initial product, or stay unset when it is null. Persistence goes through
 * getState()/loadState below, both of which copy field by field.
 */
class BuildPdfConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    private val initialProduct: ProductProfile?,
) : StardustRunConfigurationBase(
    project,
    factory,
    BuildPdfConfiguration.BuildPdfState.forProduct(initialProduct)
), WithoutOwnBeforeRunSteps, PersistentStateComponent<BuildPdfConfiguration.BuildPdfState> {

    /**
     * nullize(true) turns a blank or whitespace-only folder such as "  " into null, so the run
     * fails with an ExecutionException before any state object is created.
     */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        val targetPath = systemDependentFolderPath.nullize(true)
        if (targetPath != null) {
            val target = Path.of(targetPath)
            return StardustRunProfileState(environment, this, target, PdfStartOptionsProvider(this))
        } else {
            throw ExecutionException(StardustBundle.message("SaveAsZipConfiguration.error.target.path.not.set"))
        }
    }

    /**
     * Returns null, meaning no suggestion, when instanceId is null or empty; an id "abc" yields
     * the localized PDF name formatted with "abc".
     */
    override fun suggestedName(): String? = values.instanceId?.takeIf { it.isNotEmpty() }?.let {
        StardustBundle.message("WritersideRunConfigurationBase.suggested.pdf.name", it)
    }

    /**
     * The settings are taken as a fresh snapshot through getState() and copied into the new
     * object's own values, so the two configurations do not share a state object.
     */
    override fun clone(): RunConfiguration {
        return BuildPdfConfiguration(project, factory, initialProduct).also {
            it.loadState(state)
            it.isClone = true
        }
    }

    /**
     * A usage event is logged on every call, not once per configuration; the initial product lets
     * the editor preselect an instance.
     */
    override fun getConfigurationEditor(): SettingsEditor<BuildPdfConfiguration> {
        BuildPdfUsageCollector.logConfigOpened()
        return MyEditor(HelpSolution.getInstance(project), initialProduct)
    }

    /**
     * The cast holds because the constructor supplies a BuildPdfState and loadState copies into
     * that same object rather than replacing it; any other state type would throw
     * ClassCastException here.
     */
    private val valuesImpl: BuildPdfState
        get() = values as BuildPdfState

    /**
     * These accessors only forward to the state; the String ones below add orEmpty, so callers
     * never see null even if the stored value is null.
     */
    private var landscape: Boolean
        get() = valuesImpl.landscape
        set(value) {
            valuesImpl.landscape = value
        }

    private var addCover: Boolean
        get() = valuesImpl.addCover
        set(value) {
            valuesImpl.addCover = value
        }

    private var addHeader: Boolean
        get() = valuesImpl.addHeader
        set(value) {
            valuesImpl.addHeader = value
        }

    private var addFooter: Boolean
        get() = valuesImpl.addFooter
        set(value) {
            valuesImpl.addFooter = value
        }

    private var title: String
        get() = valuesImpl.title.orEmpty()
        set(value) {
            valuesImpl.title = value
        }

    private var tocTitle: String
        get() = valuesImpl.tocTitle.orEmpty()
        set(value) {
            valuesImpl.tocTitle = value
        }

    private var description: String
        get() = valuesImpl.description.orEmpty()
        set(value) {
            valuesImpl.description = value
        }

    private var copyright: String
        get() = valuesImpl.copyright.orEmpty()
        set(value) {
            valuesImpl.copyright = value
        }

    private var header: String
        get() = valuesImpl.header.orEmpty()
        set(value) {
            valuesImpl.header = value
        }

    private var footer: String
        get() = valuesImpl.footer.orEmpty()
        set(value) {
            valuesImpl.footer = value
        }

    private var layout: String
        get() = valuesImpl.layout.orEmpty()
        set(value) {
            valuesImpl.layout = value
        }

    /**
     * A null, empty or all-space logo path reads back as "" instead of being converted. The setter
     * stores forward slashes, so on Windows "C:\img\logo.png" is saved as "C:/img/logo.png" and
     * converted back when read.
     */
    private var systemDependentLogoPath: String
        get() = when {
            StringUtil.isEmptyOrSpaces(valuesImpl.logoPath) -> ""
            else -> PathUtil.toSystemDependentName(valuesImpl.logoPath)
        }
        set(value) {
            valuesImpl.logoPath = PathUtil.toSystemIndependentName(value)
        }

    /**
     * Unlike the logo path there is no blank check; an empty stored folder comes back as "", which
     * getState(executor, environment) then rejects.
     */
    private var systemDependentFolderPath: String
        get() = PathUtil.toSystemDependentName(valuesImpl.folderPath)
        set(value) {
            valuesImpl.folderPath = PathUtil.toSystemIndependentName(value)
        }

    /**
     * Copies into the existing values object, keeping the valuesImpl cast valid.
     */
    override fun loadState(state: BuildPdfState) = values.copyFrom(state)
    /**
     * Returns a new object, so a caller changing the result does not change this configuration.
     */
    override fun getState(): BuildPdfState = BuildPdfState().also {
        it.copyFrom(values)
    }

    /**
     * Every field is persisted; all start empty or false except tocTitle, which defaults to a
     * localized title from NebulaBundle.
     */
    class BuildPdfState : StardustRunConfigurationBase.StardustRunConfigState() {
        var folderPath by string("")
        var landscape by property(false)
        var addCover by property(false)
        var addHeader by property(false)
        var addFooter by property(false)
        var layout by string("")
        var header by string("")
        var footer by string("")
        var title by string("")
        var tocTitle by string(NebulaBundle.message("build.pdf.default.toc-title"))
        var description by string("")
        var copyright by string("")
        var logoPath by string("")

        companion object {
            // Used by the constructor; a null product is passed on to resetInstanceNameAndId
            // unchanged.
            fun forProduct(product: ProductProfile?): BuildPdfState {
                val state = BuildPdfState()
                state.resetInstanceNameAndId(product)
                return state
            }
        }
    }

    /**
     * Leaves the name untouched and returns null when there is no suggestion, that is when
     * instanceId is null or empty. Otherwise it sets the name from the same message key and
     * returns Unit.
     */
    internal override fun resetToSuggestedName(): Unit? {
        return suggestedName()?.run {
            name = StardustBundle.message("WritersideRunConfigurationBase.suggested.pdf.name", values.instanceId)
        }
    }

    @Throws(RuntimeConfigurationException::class)
    override fun checkConfiguration() {
        // Only raised when a cover is requested and a non-blank logo path points to no existing
        // file. It is a warning, not an error, so the run can still be started; the folder path is
        // not checked here.
        if (addCover && systemDependentLogoPath.isNotEmpty() && !File(systemDependentLogoPath).exists()) {
            throw RuntimeConfigurationWarning(
                StardustBundle.message(
                    "WritersideRunConfigurationBase.valid.cover.logo"
                )
            )
        }
    }

    /**
     * VCS is turned off and PDF output on. The PDF options are read from the current property
     * values, so with addHeader false the header is whatever string is stored, which the editor
     * sets to "". Flat XML is built only when the registry value is exactly the string "true".
     * Build output goes to `stream`.
     */
    fun initOptionsForPdf(stream: PrintStream, buildGroupId: String? = null): StarterStopper.StartStopOptions {
        val settings = WritersideSettings.getInstance()
        val optionsBuilder = StarterStopper.createOptionsBuilder()
            .withVcsEnabled(false)
            .withPdfBuildEnabled(true)
            .withPdfOptions(
                PdfBuildOptions(
                    landscape,
                    layout,
                    header,
                    footer,
                    PdfTitlePageBuildOptions(
                        addCover,
                        title,
                        systemDependentLogoPath,
                        description,
                        copyright,
                    ),
                    tocTitle
                )
            )
            .withBuildFlatXmlEnabled(Registry.stringValue("wrs.generate.flat.xml") == "true")
            .withSuppressedTests(*Writerside.disabledForMVP)
            .withOutputStaticChecksInTeamCityFormat(false)
            .withOutputStream(stream)

        // Checker flags are set only when text checking is enabled in the registry. Each
        // registered checker then gets its user setting for the batch-build context, whether that
        // setting is on or off.
        if (ArticleTextChecker.isEnabledInRegistry()) {
            for (checker in ArticleTextChecker.EP_NAME.extensions) {
                optionsBuilder.withTextCheckerEnabled(
                    checker.id,
                    settings.isTextCheckerEnabled(checker.id, TextCheckerAvailability.TextCheckerContext.BATCH_BUILD),
                )
            }
        }

        return optionsBuilder.build()

    }

    /**
     * Settings UI for the configuration; the component tree is built lazily and synchronised with
     * the configuration only through resetEditorFrom and applyEditorTo.
     */
    class MyEditor(
        private val solution: HelpSolution,
        initialProduct: ProductProfile?,
    ) : SettingsEditor<BuildPdfConfiguration>() {

        /**
         * The selection here decides which layouts layoutsCombo offers; its id and name are
         * written to instanceId and instanceName on apply.
         */
        private val instancesCombo = ProductListCombo(solution.productList())
        private val folderChooser = TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(
                StardustBundle.message("WritersideRunConfigurationBase.generate.pdf.documentation"),
                StardustBundle.message("WritersideRunConfigurationBase.generate.pdf.documentation.description"),
                solution.ideaProject, FileChooserDescriptorFactory.createSingleFolderDescriptor()
            )
        }

        private val header = JBTextField()
        private val footer = JBTextField()
        private val tocTitle = JBTextField()
        private val headerCheckBox =
            JBCheckBox(StardustBundle.message("WritersideRunConfigurationBase.header"))
        private val footerCheckBox =
            JBCheckBox(StardustBundle.message("WritersideRunConfigurationBase.footer"))
        private val addCover =
            JBCheckBox(StardustBundle.message("WritersideRunConfigurationBase.add.cover"))

        private val title = JBTextField()
        private val logoChooser = TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(
                StardustBundle.message("WritersideRunConfigurationBase.generate.pdf.documentation"),
                StardustBundle.message("WritersideRunConfigurationBase.select.logo.description"),
                solution.ideaProject, createPdfLogoDescriptor()
            )
        }

        /**
         * Both multi-line cover fields use the same styling helper.
         */
        private var description = textAreaWithPaddingsBorders()
        private var copyright = textAreaWithPaddingsBorders()

        /**
         * Portrait starts selected. The buttonsGroup in the panel makes the two buttons exclusive,
         * and resetEditorFrom sets both explicitly.
         */
        private val portraitRadioButton = JBRadioButton(
            StardustBundle.message("WritersideRunConfigurationBase.orientation.portrait"),
            true
        )
        private val landscapeRadioButton = JBRadioButton(
            StardustBundle.message("WritersideRunConfigurationBase.orientation.landscape"),
            false
        )

        /**
         * Filled once from whatever instance is selected at construction; later selections refill
         * it through dependentCombos.
         */
        private val layoutsCombo = ComboBox(availableLayouts())
        /**
         * Installing the support adds a selection listener to instancesCombo; the returned
         * predicate hides the layout row when the selected instance has no layouts.
         */
        private var visiblePredicate = dependentCombos(instancesCombo, layoutsCombo) {
            availableLayouts()
        }

        /**
         * Runs after the field initializers, so the listener added by dependentCombos already
         * exists when this selection is made. The !! throws NullPointerException if the product
         * has no help module.
         */
        init {
            if (initialProduct != null) {
                instancesCombo.selectedItem = ProductData(
                    initialProduct.name,
                    initialProduct.helpModule!!.name,
                    initialProduct.treeIcon,
                    initialProduct.uniqueId,
                    true
                )
            }
        }

        /**
         * lazy defers building the Kotlin UI DSL tree until createEditor first asks for it.
         */
        private val panel by lazy {
            panel {
                panel {
                    row(JBLabel(StardustBundle.message("WritersideRunConfigurationBase.generate.pdf.documentation").bold())) {}
                }
                panel {
                    row(StardustBundle.message("SaveAsZipConfiguration.editor.row.instance")) {
                        cell(instancesCombo).columns(25)
                    }
                    row(StardustBundle.message("SaveAsZipConfiguration.editor.row.save.to")) {
                        cell(folderChooser).columns(36)
                    }
                    row(StardustBundle.message("WritersideRunConfigurationBase.keymap")) {
                        cell(layoutsCombo).columns(36)
                    }.visibleIf(visiblePredicate)
                    buttonsGroup {
                        row(StardustBundle.message("WritersideRunConfigurationBase.orientation")) {
                            cell(portraitRadioButton)
                            cell(landscapeRadioButton)
                        }
                    }
                    collapsibleGroup(StardustBundle.message("WritersideRunConfigurationBase.cover.page")) {

                        row { cell(addCover) }

                        row(StardustBundle.message("WritersideRunConfigurationBase.title")) {
                            cell(title).columns(36)
                                .enabledIf(addCover.selected)
                        }
                        row(StardustBundle.message("WritersideRunConfigurationBase.logo")) {
                            cell(logoChooser).columns(36)
                                .enabledIf(addCover.selected)
                        }
                        row(StardustBundle.message("WritersideRunConfigurationBase.description")) {}
                        row {
                            scrollCell(description).rows(3).align(AlignX.FILL)
                                .enabledIf(addCover.selected)
                        }.layout(RowLayout.PARENT_GRID)
                            .enabledIf(addCover.selected)

                        row(StardustBundle.message("WritersideRunConfigurationBase.copyright")) {}
                        row {
                            scrollCell(copyright).rows(3).align(AlignX.FILL)
                                .enabledIf(addCover.selected)
                        }.layout(RowLayout.PARENT_GRID)
                            .enabledIf(addCover.selected)
                    }.expanded = true

                    // The two checkboxes share a width group so both text fields start at the same
                    // column.
                    collapsibleGroup(StardustBundle.message("WritersideRunConfigurationBase.header.footer")) {
                        row {
                            cell(headerCheckBox).widthGroup("header_footer")
                            cell(header).columns(36)
                                .enabledIf(headerCheckBox.selected)

                        }
                        row {
                            cell(footerCheckBox).widthGroup("header_footer")
                            cell(footer).columns(36)
                                .enabledIf(footerCheckBox.selected)
                        }
                    }.expanded = true

                    // Collapsed by default because only the table-of-contents title lives here.
                    collapsibleGroup(StardustBundle.message("WritersideRunConfigurationBase.advanced")) {
                        row(StardustBundle.message("WritersideRunConfigurationBase.toc.title")) {
                            cell(tocTitle).columns(36)
                        }
                    }.expanded = false
                }
            }
        }

        override fun createEditor(): JComponent = panel

        /**
         * Padding moves from DSL visual paddings to an empty border, so the text areas line up
         * with the single-line fields around them.
         */
        private fun textAreaWithPaddingsBorders() = JBTextArea().apply {
            border = JBEmptyBorder(3, 5, 3, 5)
            putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
            columns = 18
            font = JBFont.regular()
            emptyText.font = JBFont.regular()
        }

        private fun createPdfLogoDescriptor(): FileChooserDescriptor =
            PdfLogoChooserDescriptor()

        /**
         * The instance combo is matched by stored id through a ProductListCombo helper.
         */
        override fun resetEditorFrom(s: BuildPdfConfiguration) {
            with(ProductListCombo) { instancesCombo.resetFromInstanceId(solution, s.values.instanceId) }

            // Folder fallback order is the stored folder if not blank, then the project base path,
            // then the IDE home directory.
            folderChooser.text = s.systemDependentFolderPath.nullize(true)
                ?: solution.ideaProject.basePath
                        ?: PathManager.getHomePath()

            landscapeRadioButton.isSelected = s.landscape
            portraitRadioButton.isSelected = !s.landscape
            layoutsCombo.selectedItem = s.layout
            header.text = s.header
            footer.text = s.footer
            addCover.isSelected = s.addCover
            headerCheckBox.isSelected = s.addHeader
            footerCheckBox.isSelected = s.addFooter
            title.text = s.title
            tocTitle.text = s.tocTitle
            logoChooser.text = s.systemDependentLogoPath.nullize(true) ?: ""
            description.text = s.description
            copyright.text = s.copyright
        }

        override fun applyEditorTo(s: BuildPdfConfiguration) {
            val generatedName = s.isGeneratedName

            s.values.instanceName = instancesCombo.selectedItem?.name ?: ""
            s.values.instanceId = instancesCombo.selectedItem?.id ?: ""
            s.systemDependentFolderPath = folderChooser.text
            s.layout = layoutsCombo.selectedItem?.toString() ?: ""
            s.landscape = landscapeRadioButton.isSelected
            // Header and footer text is cleared when its checkbox is off, unlike the cover fields,
            // which keep their text when the cover is off.
            s.header = if (headerCheckBox.isSelected) header.text else ""
            s.footer = if (footerCheckBox.isSelected) footer.text else ""
            s.title = title.text
            s.tocTitle = tocTitle.text
            s.addCover = addCover.isSelected
            s.systemDependentLogoPath = logoChooser.text
            s.description = description.text
            s.copyright = copyright.text
            s.addHeader = headerCheckBox.isSelected
            s.addFooter = footerCheckBox.isSelected

            if (generatedName) {
                s.resetToSuggestedName()
            }
        }

        /**
         * Finds the product with the selected id in the current product's help module list and
         * returns its keymap layout names, sorted and de-duplicated by toSortedSet. If no instance
         * is selected, no id matches, or any step is null, the result is an empty array, and the
         * layout row is hidden.
         */
        private fun availableLayouts(): Array<String> {
            val id = instancesCombo.selectedItem?.id.orEmpty()
            return solution.ideaProject.withNebula { nebulaSolution ->
                nebulaSolution.solution.currentProduct?.helpModule?.productList()?.find { it.id == id }?.run {
                    productKeymap?.getLayoutsInfos(this)?.map { it.name }?.toSortedSet()?.toTypedArray()
                        ?: emptyArray()
                } ?: emptyArray()
            }
        }

        /**
         * computeDependent receives the selected ProductData. The call here ignores that argument,
         * because availableLayouts reads the combo's selection directly.
         */
        private fun dependentCombos(
            mainCombo: ComboBox<ProductData>,
            dependentCombo: ComboBox<String>,
            computeDependent: (ProductData) -> Array<String>
        ): ComponentPredicate = DependentComboSupport(mainCombo, dependentCombo, computeDependent).install()

        // Refills the dependent combo on each selection in the main combo; visible only while it has items
        private class DependentComboSupport(
            private val mainCombo: ComboBox<ProductData>,
            private val dependentCombo: ComboBox<String>,
            private val computeDependent: (ProductData) -> Array<String>,
        ) {
            // Re-evaluated on every item event of the main combo, including the DESELECTED event
            // fired before SELECTED, so computeDependent may run several times per change.
            private val visiblePredicate = object : ComponentPredicate() {
                override fun addListener(listener: (Boolean) -> Unit) {
                    mainCombo.addItemListener { listener(invoke()) }
                }

                // False when nothing is selected or the selection is not a ProductData.
                override fun invoke(): Boolean = (mainCombo.selectedItem as? ProductData)
                    ?.let(computeDependent)?.isNotEmpty()
                    ?: false
            }

            // Refilling happens only for SELECTED events, so a deselection alone leaves the old
            // items in place.
            fun install(): ComponentPredicate {
                mainCombo.addItemListener {
                    if (it.stateChange == ItemEvent.SELECTED) {
                        updateDependentField()
                    }
                }
                return visiblePredicate
            }

            // Clears first so layouts from the previous instance never remain; if the selection is
            // not a ProductData the combo is left empty.
            private fun updateDependentField() {
                dependentCombo.run {
                    removeAllItems()
                    (mainCombo.selectedItem as? ProductData)?.let(computeDependent)?.forEach {
                        addItem(it)
                    }
                }
            }
        }
    }
}
