/*
 * Builds a modal dialog where the user picks a topic template from a category tree, previews it,
 * and sets a title, filename and format for the new topic. The incoming categories are indexed
 * into templateCache by CategoryKey. The tree is rebuilt from that cache whenever the search text
 * changes or a retry refreshes the categories. Selecting a category shows its description or
 * starts an async load of its templates, while selecting a template fills the right panel with the
 * input form and loads a preview URL into the embedded browser. getCreationData renders the chosen
 * template into a CreationData, whose createArticle writes the file and inserts the article into
 * the table of contents; lastUrl tracks the one registered preview URL so it can be forgotten on
 * change or disposal.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.fileTemplates.ui.ConfigureTemplatesDialog
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.jcef.JBCefBrowserBuilder
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.writerside.analytics.ArticleUsageCollector
import com.intellij.writerside.analytics.TemplateWizardUsageCollector
import com.intellij.writerside.assets.templates.TemplateContainer
import com.intellij.writerside.assets.templates.TopicTemplateCategory
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.providers.local.getLocalFileTemplateProviderId
import com.intellij.writerside.assets.templates.services.TopicTemplateManager
import com.intellij.writerside.assets.templates.services.wrapTemplatePreviewUrlForBrowser
import com.intellij.writerside.helpers.generateUniqueDefaultTopicName
import com.intellij.writerside.helpers.saveAndRefreshAll
import com.intellij.writerside.ui.dependentFields
import java.awt.BorderLayout
import java.awt.Desktop
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.net.URI
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Action
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.SwingConstants
import javax.swing.UIManager
import javax.swing.event.DocumentEvent
import javax.swing.event.HyperlinkEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nebula.util.fastReadActionIfNeeded
import org.apache.commons.text.StringEscapeUtils
import org.jetbrains.annotations.Nls
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.findOrCreateDefaultTopicFolder
import stardust.ui.instantPreview.InstantPreviewLoadStateHandler
import stardust.ui.views.dom.tree.actions.insertArticleToToc
import stardust.ui.views.dom.tree.getUsedName
import stardust.ui.views.dom.tree.requireCorrectFilename
import stardust.ui.views.dom.tree.requireNoProhibitedSymbols
import stardust.ui.views.dom.tree.requireNotBlank
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.convertTitleToFilename

/**
 * initialCategories seeds both the tree and templateCache; retryLoadingTemplates can replace the
 * set later, so the code reads the mutable categories field rather than this parameter.
 */
internal class NewTopicDialog(
    private val solution: HelpSolution,
    initialCategories: Set<TopicTemplateCategory>,
) : DialogWrapper(false) {
    /**
     * Returned by getHelpAction, so the dialog's help button runs this action.
     */
    private val helpAction = AddTopicHelpAction(StardustBundle.message("ui.wizard.topic.creation.help.action.name"))
    private val searchField = SearchTextField()
    /**
     * Right-hand area whose contents are removed and rebuilt on each selection change, switching
     * between the no-selection label, a category description and the template form with its
     * preview.
     */
    private val rightPanel = DialogPanel(BorderLayout()).apply { border = JBUI.Borders.empty(5) }

    override fun getHelpAction(): Action {
        return helpAction
    }

    /**
     * Identifies a category across providers: two categories with the same id but different
     * providerId get separate cache entries and load flags.
     */
    internal data class CategoryKey(val id: String, val providerId: String)

    /**
     * User object stored in each tree node; toString returns displayName, so userObject.toString()
     * comparisons in retryLoadingTemplates match the visible name.
     */
    internal sealed class NodeValue {
        abstract val id: String

        @get:Nls
        abstract val displayName: String

        abstract val categoryKey: CategoryKey

        class CategoryValue(val category: TopicTemplateCategory) : NodeValue() {
            override val id: String
                get() = category.id

            override val displayName: String
                get() = category.displayName

            override val categoryKey: CategoryKey
                get() = CategoryKey(id, category.providerId)
        }

        /**
         * A template's categoryKey is built from the template's own categoryId and providerId, so
         * it reaches the same templateCache entry as its parent CategoryValue when those fields
         * agree.
         */
        class TemplateValue(val template: TopicTemplateDescriptor) : NodeValue() {
            override val id: String
                get() = template.id

            override val displayName: String
                get() = template.displayName

            override val categoryKey: CategoryKey
                get() = CategoryKey(template.categoryId, template.providerId)
        }

        override fun toString(): String {
            return displayName
        }
    }

    private val project = solution.ideaProject
    private lateinit var tree: JTree
    private val root = DefaultMutableTreeNode()

    /**
     * Inner maps are keyed by template id and created for every category up front, empty when the
     * templates are not precomputed; updateRightPanelForCategory hands the same map instance to
     * CategoryTemplatesLoader.
     */
    private val templateCache =
        ConcurrentHashMap<CategoryKey, ConcurrentHashMap<String, TopicTemplateDescriptor>>()
    /**
     * A true entry means the category's templates are already in templateCache and stops
     * updateRightPanelForCategory from launching another async load; an absent key counts as not
     * loaded.
     */
    private val computedCategories = ConcurrentHashMap<CategoryKey, Boolean>()

    private val filenameField = JBTextField(30)
    private val titleField = JBTextField(30)

    /**
     * Assigned in createSectionTree; reload() has to be called after root's children change, or
     * the JTree keeps showing the old structure.
     */
    internal lateinit var treeModel: DefaultTreeModel

    /**
     * The preview URL last obtained from TopicTemplateManager, kept so forgetPreviewUrl can be
     * called when a different URL replaces it, when the selection is cleared, or on dispose.
     */
    private var lastUrl: String? = null

    private val formatGroup = ButtonGroup()
    private val markdownRadio = JBRadioButton(StardustBundle.message("ui.wizard.topic.creation.md"))
    private val xmlRadio = JBRadioButton(StardustBundle.message("ui.wizard.topic.creation.xml"))

    /**
     * One embedded preview browser reused for every template and disposed in dispose(); of the
     * three callbacks given to the load handler, the first two do nothing and the third passes its
     * argument to BrowserUtil.browse.
     */
    private val browser =
        JBCefBrowserBuilder()
            .setEnableOpenDevToolsMenuItem(false)
            .setUrl(null)
            .build().apply {
                jbCefClient.addLoadHandler(
                    InstantPreviewLoadStateHandler(
                        this,
                        { },
                        { },
                        { BrowserUtil.browse(it) }
                    ),
                    cefBrowser
                )
            }

    private var categories: Set<TopicTemplateCategory> = initialCategories

    /**
     * The template selection listener logs a template only when its parent category's name is in
     * this set; retryLoadingTemplates rebuilds it.
     */
    private var categoryDisplayNames = categories.map { it.displayName }.toMutableSet()

    init {
        title = StardustBundle.message("ui.wizard.topic.creation.title")

        // Each category gets a cache entry even when its templates are not precomputed, so an
        // async loader later has a map to fill.
        for (category in categories) {
            val categoryKey = CategoryKey(category.id, category.providerId)
            val templateContainer = category.templateContainer
            val templateSet = ConcurrentHashMap<String, TopicTemplateDescriptor>()
            if (templateContainer is TemplateContainer.Precomputed) {
                computedCategories[categoryKey] = true
                for (it in templateContainer.templateSet) {
                    templateSet[it.id] = it
                }
            }
            templateCache[categoryKey] = templateSet
        }

        // The tree has to exist before the listeners below are attached and before expandAllNodes
        // and the default selection run.
        tree = createSectionTree()
        searchField.apply {
            preferredSize = JBDimension(320, 40)
            border = JBUI.Borders.emptyBottom(8)
            addDocumentListener(object : DocumentAdapter() {
                override fun textChanged(e: DocumentEvent) {
                    // Each keystroke rebuilds the whole tree from templateCache using a
                    // case-insensitive substring test on template display names, e.g. filter "api"
                    // keeps "REST API reference"; category nodes stay even when none of their
                    // templates match.
                    val filterText = text.lowercase()
                    root.removeAllChildren()
                    if (filterText.isEmpty()) {
                        addAllNodes(root)
                    } else {
                        addAllNodes(root) { it.lowercase().contains(filterText) }
                    }
                    treeModel.reload()
                    // reload() collapses the tree, so every node is expanded again.
                    expandAllNodes(tree)
                }
            })
        }
        tree.addTreeSelectionListener {
            val selectedNode = tree.lastSelectedPathComponent as? DefaultMutableTreeNode
            val selectedValue = selectedNode?.userObject as? NodeValue
            // A null selection, or a node without a NodeValue, falls back to the placeholder
            // panel.
            if (selectedNode == null || selectedValue == null) {
                setupRightPanelWithNoSelection()
                return@addTreeSelectionListener
            }

            when (selectedValue) {
                is NodeValue.CategoryValue -> {
                    // A category cannot be turned into a topic, so OK stays disabled until a
                    // template is picked.
                    isOKActionEnabled = false
                    updateRightPanelForCategory(selectedNode, selectedValue)
                }

                is NodeValue.TemplateValue -> {
                    isOKActionEnabled = true
                    // The parent category's display name has to be in categoryDisplayNames;
                    // otherwise the right panel is not updated and nothing is logged.
                    val node = selectedNode.parent as? DefaultMutableTreeNode ?: return@addTreeSelectionListener
                    val categoryValue = node.userObject as? NodeValue.CategoryValue ?: return@addTreeSelectionListener
                    val categoryDisplayName = categoryValue.displayName.takeIf { categoryDisplayNames.contains(it) }
                        ?: return@addTreeSelectionListener
                    updateRightPanelForNode(selectedValue)
                    TemplateWizardUsageCollector.logSelectTemplate(selectedValue.displayName, categoryDisplayName)
                }
            }
        }

        // dependentFields receives convertTitleToFilename as the mapping from title text to
        // filename text.
        dependentFields(titleField, filenameField) {
            convertTitleToFilename(it)
        }

        // The expansion happens before the expansion listener is attached, so this initial
        // expand-all is not reported to CategoryExpansionLogger.
        expandAllNodes(tree)
        tree.addTreeExpansionListener(CategoryExpansionLogger())
        // Preselects the first template of the first non-empty category; with no templates at all
        // the placeholder is shown instead.
        val defaultSelectedNode = selectFirstAvailableTemplateNode(tree)
        if (defaultSelectedNode != null) {
            tree.selectionPath = TreePath(defaultSelectedNode.path)
        } else {
            setupRightPanelWithNoSelection()
        }
        setOKButtonText(StardustBundle.message("NewTopicDialog.create"))
        // DialogWrapper.init() builds the UI through createCenterPanel, so the tree, listeners and
        // rightPanel must be ready before this call.
        init()
    }

    /**
     * The search field sits above the scrolling tree on the left; the right column is the
     * resizable one and takes extra width, and registerIntegratedPanel links rightPanel to the
     * dialog's validation.
     */
    override fun createCenterPanel(): JComponent {
        val listPanel = JPanel(BorderLayout())
        listPanel.add(searchField, BorderLayout.NORTH)
        listPanel.add(JScrollPane(tree), BorderLayout.CENTER)
        listPanel.border = JBUI.Borders.empty(5)
        return panel {
            row {
                cell(listPanel).align(Align.FILL)
                cell(rightPanel).align(Align.FILL).resizableColumn()
            }.resizableRow()
        }.also { it.registerIntegratedPanel(rightPanel) }
    }

    /**
     * Returns the NodeValue at depth n of the selection path, where 0 is the hidden root, 1 a
     * category and 2 a template; when a category is selected the path count is 2, so n = 2 yields
     * null.
     */
    private fun treeSelectedNth(n: Int): NodeValue? {
        if ((tree.selectionPath?.pathCount ?: 0) <= n) return null
        val selectedCategoryNode = tree.selectionPath?.getPathComponent(n) as? DefaultMutableTreeNode
        return selectedCategoryNode?.userObject as? NodeValue
    }

    private fun getSelectedCategory(): NodeValue? = treeSelectedNth(1)
    private fun getSelectedTemplate(): NodeValue? = treeSelectedNth(2)

    override fun doCancelAction() {
        TemplateWizardUsageCollector.logCancel()
        super.doCancelAction()
    }

    /**
     * The preview URL is forgotten before the browser is disposed, and the DialogWrapper teardown
     * runs last.
     */
    override fun dispose() {
        cleanUp()
        browser.dispose()
        super.dispose()
    }

    /**
     * lastUrl is set to null before forgetPreviewUrl is called, so a second call does nothing.
     */
    private fun cleanUp() {
        lastUrl?.let {
            lastUrl = null
            TopicTemplateManager.getInstance().forgetPreviewUrl(project, it)
        }
    }

    /**
     * Scans categories in tree order and returns the first child of the first non-empty one, or
     * null when no category has template nodes.
     */
    private fun selectFirstAvailableTemplateNode(tree: JTree): DefaultMutableTreeNode? {
        val root = tree.model.root as? DefaultMutableTreeNode ?: return null
        for (i in 0 until root.childCount) {
            val category = root.getChildAt(i)
            if (category != null && category.childCount > 0) {
                return category.getChildAt(0) as? DefaultMutableTreeNode
            }
        }
        return null
    }

    /**
     * Also forgets the current preview URL, since no template is shown any more.
     */
    private fun setupRightPanelWithNoSelection() {
        cleanUp()
        rightPanel.removeAll()
        rightPanel.repaint()
        rightPanel.add(JLabel(StardustBundle.message("topic.template.no.selection")), BorderLayout.NORTH)
    }

    /**
     * Appends one category node to node for each entry of categories, in set iteration order;
     * templates are sorted by TemplateNameComparator and kept only when templateNameFilter accepts
     * their displayName, so a category whose templates are not loaded yet gets an empty node.
     */
    private fun addAllNodes(
        node: DefaultMutableTreeNode,
        templateNameFilter: (String) -> Boolean = { true }
    ) {
        for (category in categories) {
            val categoryValue = NodeValue.CategoryValue(category)
            val categoryNode = ExpandableCategoryNode(categoryValue)

            val templates = templateCache[categoryValue.categoryKey]
                ?.values
                ?.sortedWith(TemplateNameComparator())
                ?: emptyList()
            for (template in templates) {
                if (templateNameFilter(template.displayName)) {
                    categoryNode.add(DefaultMutableTreeNode(NodeValue.TemplateValue(template)))
                }
            }
            node.add(categoryNode)
        }
    }

    private fun createSectionTree(): JTree {
        addAllNodes(root)

        treeModel = DefaultTreeModel(root)
        return JTree(treeModel).apply {
            isRootVisible = false
            cellRenderer = NodeRenderer()
        }
    }

    /**
     * Walks from the last row upward: expanding a row inserts its children below it, so the
     * indices of the rows still to visit stay valid and each original row is expanded once.
     */
    private fun expandAllNodes(tree: JTree) =
        (tree.rowCount - 1 downTo 0).forEach(tree::expandRow)

    private fun updateRightPanelForCategory(
        categoryNode: DefaultMutableTreeNode,
        categoryValue: NodeValue.CategoryValue,
    ) {
        rightPanel.removeAll()

        val categoryId = categoryValue.id
        val providerId = categoryValue.category.providerId
        // An Unavailable container is treated as having no connection: the panel shows a message
        // and a retry link instead of the description.
        val noInternetMode = categoryValue.category.templateContainer is TemplateContainer.Unavailable
        // The local provider's category with id custom gets a link to the template configuration
        // dialog instead of a description.
        val isCustom = categoryValue.id == "custom" && providerId == getLocalFileTemplateProviderId()

        val fontFamily = UIManager.getFont("Label.font").family
        // The description is wrapped in HTML using the label font family so the editor pane
        // matches the other labels; a category without a description yields an empty body.
        val descr: String = if (!noInternetMode) {
            val description = categories
                .firstOrNull { it.providerId == providerId && it.id == categoryId }
                ?.description
                ?: ""
            "<html><body style='font-family: \"$fontFamily\";'>$description</body></html>"
        } else {
            "<html><body style='font-family: \"$fontFamily\";'>" +
                StardustBundle.message("ui.wizard.topic.creation.no.internet") + "</body></html>"
        }

        val categoryKey = categoryValue.categoryKey
        val templateContainer = categoryValue.category.templateContainer
        val cachedTemplates = templateCache[categoryKey]

        // load templates asynchronously only if it had not been computed and async-loaded prev.
        if (computedCategories[categoryKey] != true && templateContainer is TemplateContainer.Async) {
            // UNDISPATCHED starts the loader right away on the calling thread; the loader receives
            // the dialog, the category node and this category's shared cache map.
            GlobalScope.launch(
                Dispatchers.Main,
                CoroutineStart.UNDISPATCHED,
                CategoryTemplatesLoader(
                    templateContainer,
                    this@NewTopicDialog,
                    categoryNode,
                    cachedTemplates
                )
            )
        }

        val descrPane = JEditorPane("text/html", descr).apply {
            isEditable = false
            isOpaque = false
            // Activated links open in the system browser when Desktop is supported; exceptions are
            // printed and the dialog carries on.
            addHyperlinkListener { event ->
                if (event.eventType == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(event.url.toURI())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            preferredSize = Dimension(470, 500)
        }

        // GridBagLayout centers the message, and the retry link is placed one grid row below it.
        if (noInternetMode) {
            val panel = JPanel(GridBagLayout())
            val gbc = GridBagConstraints().apply {
                gridx = 0
                gridy = 0
                anchor = GridBagConstraints.CENTER
            }

            panel.add(JScrollPane(descrPane), gbc)

            val retryButton = createLinkButton(StardustBundle.message("ui.wizard.topic.creation.retry")) {
                retryLoadingTemplates()
            }.apply {
                gbc.gridy = 1
                panel.add(this, gbc)
            }

            rightPanel.layout = BorderLayout()
            rightPanel.add(panel, BorderLayout.CENTER)
        } else if (isCustom) {
            rightPanel.layout = BoxLayout(rightPanel, BoxLayout.Y_AXIS)
            rightPanel.add(
                createLinkButton(
                    label = StardustBundle.message("ui.wizard.topic.creation.create.custom.template"),
                    action = { showTemplatesWindow() },
                )
            )
            rightPanel.add(Box.createVerticalStrut(5))
            rightPanel.add(JLabel(StardustBundle.message("topic.template.category.custom.description")))
        } else {
            rightPanel.layout = BorderLayout()
            rightPanel.add(JScrollPane(descrPane), BorderLayout.CENTER)
        }

        rightPanel.revalidate()
        rightPanel.repaint()
    }

    /**
     * Fetches categories again under a blocking modal progress, then merges them into
     * templateCache; getOrPut keeps existing maps, so already loaded templates survive, and
     * precomputed categories are marked as loaded.
     */
    private fun retryLoadingTemplates() {
        categories = runWithModalProgressBlocking(project, "Preparing Templates") {
            TopicTemplateManager.getInstance().getTemplateCategories(project)
        }
        // Replaced so that selection logging accepts the names of the refreshed categories.
        categoryDisplayNames = categories.map { it.displayName }.toMutableSet()
        for (category in categories) {
            val categoryKey = CategoryKey(category.id, category.providerId)
            val templateContainer = category.templateContainer
            val templateSet = templateCache.getOrPut(categoryKey) { ConcurrentHashMap() }
            if (templateContainer is TemplateContainer.Precomputed) {
                computedCategories[categoryKey] = true
                for (it in templateContainer.templateSet) {
                    templateSet[it.id] = it
                }
            }
        }

        root.removeAllChildren()
        // templateCache is refilled above for the new categories, so their templates appear
        // together with the new category nodes after the retry.
        addAllNodes(root)
        treeModel.reload()
        expandAllNodes(tree)

        (tree.model.root as DefaultMutableTreeNode)
            .depthFirstEnumeration().asSequence()
            .map { it as DefaultMutableTreeNode }
            .firstOrNull { it.userObject.toString() == StardustBundle.message("ui.wizard.topic.creation.category.gdp") }
            ?.let {
                // Selects the first node, in depth-first order, whose name equals that category
                // message; changing the selection fires the tree selection listener, which
                // refreshes the right panel.
                val path = TreePath(it.path)
                tree.scrollPathToVisible(path)
                tree.selectionPath = path
            }
    }

    private fun updateRightPanelForNode(nodeValue: NodeValue.TemplateValue) {
        val templateManager = TopicTemplateManager.getInstance()

        // If the template is not in the cache, the method returns early and the previous
        // right-panel contents stay in place.
        val template = findTemplate(nodeValue.id, nodeValue.categoryKey) ?: return
        val templateTypes = template.topicFormats

        rightPanel.removeAll()

        // select one of possible formats
        val canUseMarkdown = templateTypes.contains("md")
        // Markdown wins when both formats are allowed; with neither, both radios end up unselected
        // and getSelectedType falls back to md.
        val canUseXml = templateTypes.contains("topic")
        markdownRadio.isSelected = canUseMarkdown
        xmlRadio.isSelected = !canUseMarkdown && canUseXml

        formatGroup.add(markdownRadio)
        formatGroup.add(xmlRadio)

        // create panel with fields and "template type" field
        val contentPanel = panel {
            // The require* helpers attach validators to the title and filename fields, and
            // registering contentPanel below makes them part of the dialog's checks.
            row(StardustBundle.message("ui.wizard.topic.creation.field.title")) {
                cell(titleField).resizableColumn()
                    .requireNotBlank(StardustBundle.message("NewTopicDialog.error.title.is.required"))
                addRightLink(template)
            }
            row(StardustBundle.message("ui.wizard.topic.creation.field.filename")) {
                cell(filenameField).resizableColumn()
                    .requireNotBlank(StardustBundle.message("ArticleFromTemplateDialog.error.filename.required"))
                    .requireCorrectFilename(solution)
                    .requireNoProhibitedSymbols(StardustBundle.message("ArticleFromTemplateDialog.error.filename.prohibited.symbols"))
            }
            buttonsGroup {
                row(StardustBundle.message("ui.wizard.topic.creation.field.format")) {
                    // format selection is logged at most once per debounce interval
                    var lastEvt = 0L
                    // lastEvt is shared by both radio listeners, so a format change within 100 ms
                    // of the last logged one is not logged; events at 1000 and 1050 ms log only
                    // the first.
                    val debounceMs = 100
                    cell(markdownRadio).enabled(canUseMarkdown).actionListener { event, btn ->
                        if (btn.isSelected && event.`when` - lastEvt > debounceMs) {
                            val s = getSelectedTemplate()?.displayName.toString()
                            val selectedCategory = getSelectedCategory()
                            TemplateWizardUsageCollector.logSelectFormatMarkdown(
                                name = s,
                                category = selectedCategory?.displayName.toString(),
                            )
                            lastEvt = event.`when`
                        }
                    }
                    cell(xmlRadio).enabled(canUseXml).actionListener { event, btn ->
                        if (btn.isSelected && event.`when` - lastEvt > debounceMs) {
                            val s = getSelectedTemplate()?.displayName.toString()
                            val selectedCategory = getSelectedCategory()
                            TemplateWizardUsageCollector.logSelectFormatXml(
                                name = s,
                                category = selectedCategory?.displayName.toString(),
                            )
                            lastEvt = event.`when`
                        }
                    }
                }
            }
        }
        // The title defaults to the template's display name, overwriting any title typed for an
        // earlier template.
        titleField.text = getSelectedTemplate()?.displayName ?: ""

        rightPanel.add(contentPanel, BorderLayout.NORTH)
        rightPanel.registerIntegratedPanel(contentPanel)

        // The preview is rendered for the selected format, with the TITLE placeholder escaped when
        // the format is topic.
        val topicFormat = getSelectedType()
        val url = templateManager.getOrCreatePreviewUrl(
            template,
            topicFormat,
            mapOf("TITLE" to escapeTitleText(titleField.text, topicFormat)),
        )

        // A previous URL is forgotten only when it differs from the new one, so reselecting the
        // same template keeps its registered URL.
        lastUrl.let {
            if (it != null && it != url) {
                templateManager.forgetPreviewUrl(project, it)
            }
        }

        lastUrl = url
        // With a null URL the browser keeps its previous page.
        if (url != null) {
            browser.loadURL(wrapTemplatePreviewUrlForBrowser(url))
        }

        addBrowserToRightPanel()

        rightPanel.revalidate()
        rightPanel.repaint()
        contentPanel.validate()

        // If the filename derived from the title is already used in the solution, a unique name is
        // generated from it plus the format extension; otherwise the derived name is used as it
        // is.
        val newFilename = convertTitleToFilename(titleField.text)
        val nameIsOccupied = newFilename.getUsedName(solution) != null
        val name = if (nameIsOccupied) {
            generateUniqueDefaultTopicName(solution, "$newFilename.$topicFormat")
        } else {
            newFilename
        }
        filenameField.text = name
    }

    /**
     * Every state other than xmlRadio selected, including neither radio selected, maps to md.
     */
    private fun getSelectedType(): String {
        return if (xmlRadio.isSelected) "topic" else "md"
    }

    /**
     * Wraps the shared browser component in a new panel and adds it to rightPanel's center slot.
     */
    private fun addBrowserToRightPanel() {
        val browserPanel = JPanel(BorderLayout())
        browserPanel.add(browser.component, BorderLayout.CENTER)
        rightPanel.add(browserPanel, BorderLayout.CENTER)
    }

    /**
     * Looks up by category key and then by template id; returns null when either is not cached.
     */
    private fun findTemplate(templateId: String, categoryKey: CategoryKey): TopicTemplateDescriptor? {
        return templateCache[categoryKey]?.get(templateId)
    }

    /**
     * Holds what the dialog produced so the file can be created without the dialog's fields;
     * format is md or topic and also becomes the file extension.
     */
    class CreationData(
        val filename: String,
        val format: String,
        val content: String,
        val id: String,
    ) {
        /**
         * Does nothing when the product or its help module is missing, or when an article with the
         * file name already exists; otherwise it writes the file inside one undoable write
         * command, looks the article up by the file's name, logs usage, and defers the TOC
         * insertion with invokeLater.
         */
        fun createArticle(solution: HelpSolution, nested: Boolean, productId: String, nextTo: TocElement?) {
            val product = solution.getProductById(productId) ?: return
            val module = product.helpModule ?: return
            // Filename intro with format md gives intro.md, while intro.md stays intro.md.
            val fileNameWithExtension = makeFileNameWithExtension(filename, format)
            if (module.findArticle(fileNameWithExtension) != null) return

            val article =
                WriteCommandAction.writeCommandAction(solution.baseComponent).withGlobalUndo().withGroupId(null)
                    .withName(StardustBundle.message("NewArticleData.undo.command.name")).compute<Article?, Throwable> {
                        // The default topic folder is used when it can be found or created;
                        // otherwise the file goes to the module root.
                        val parentFolder = module.findOrCreateDefaultTopicFolder() ?: module.root
                        val file = createFileWithContent(parentFolder, fileNameWithExtension, content, module.ideaProject)
                        solution.saveAndRefreshAll()
                        return@compute module.findArticle(file?.name)
                    } ?: return

            fastReadActionIfNeeded {
                ArticleUsageCollector.logCreated(solution.ideaProject, article.id, id)
            }
            ApplicationManager.getApplication().invokeLater {
                solution.insertArticleToToc(product, article, nextTo, nested)
            }
        }

        /**
         * Returns null when the file cannot be created or writing its UTF-8 bytes fails; the file
         * is refreshed synchronously and non-recursively after writing.
         */
        private fun createFileWithContent(root: VirtualFile, fileName: String, content: String, project: Project): VirtualFile? {
            val newFile = Utils.createFileIfNotExists(fileName, root, project) ?: return null
            return runCatching {
                newFile.setBinaryContent(content.toByteArray(Charset.forName("UTF-8")))
                newFile.refresh(false, false)
                newFile
            }.getOrNull()
        }
    }

    /**
     * Returns null when no template node is selected, the template is not cached, or the manager
     * returns no content; the filename text fills the ID placeholder and the title is escaped for
     * the topic format.
     */
    internal fun getCreationData(): CreationData? {
        val selectedNode = tree.lastSelectedPathComponent as? DefaultMutableTreeNode
        val templateValue = selectedNode?.userObject as? NodeValue.TemplateValue ?: return null
        val template = findTemplate(templateValue.id, templateValue.categoryKey) ?: return null
        val filename = filenameField.text
        val topicFormat = getSelectedType()

        val templateManager = TopicTemplateManager.getInstance()
        val content = templateManager.getTemplateContent(
            project, template, topicFormat,
            mapOf(
                "TITLE" to escapeTitleText(titleField.text, topicFormat),
                "ID" to filename,
            ),
        ) ?: return null

        return CreationData(filename, topicFormat, content, template.id)
    }

    /**
     * Reports the creation with the selected template and category names; a missing selection is
     * logged as the text "null" because of toString on a null value.
     */
    internal fun logCreated() {
        TemplateWizardUsageCollector.logCreated(
            name = getSelectedTemplate()?.displayName.toString(),
            category = getSelectedCategory()?.displayName.toString(),
            isXml = xmlRadio.isSelected,
        )
    }

    /**
     * Forgets the current preview URL before opening the modal template configuration dialog.
     */
    private fun showTemplatesWindow() {
        cleanUp()
        ConfigureTemplatesDialog(project).show()
    }

    /**
     * Templates with an externalUrl get a source link that shows an external-link icon to the
     * right of its text; the others get an edit link that opens the template configuration dialog.
     * Each click is logged.
     */
    private fun Row.addRightLink(template: TopicTemplateDescriptor) {
        val externalUrl = template.externalUrl
        cell(
            if (externalUrl != null) {
                createLinkButton(label = StardustBundle.message("ui.wizard.topic.creation.source"), action = {
                    val url = externalUrl
                    Desktop.getDesktop().browse(URI(url))
                    TemplateWizardUsageCollector.logShowSource(template)
                }).apply {
                    horizontalTextPosition = SwingConstants.LEFT
                    iconTextGap = 3
                    icon = AllIcons.Ide.External_link_arrow
                }
            } else {
                createLinkButton(
                    label = StardustBundle.message("ui.wizard.topic.creation.edit.template"),
                    action = {
                        TemplateWizardUsageCollector.logEditTemplate(template, xmlRadio.isSelected)
                        showTemplatesWindow()
                    },
                )
            }
        ).align(AlignX.RIGHT)
    }

    companion object {
        private const val HELP_URL = "https://docs.example/help/add-a-topic.html"

        /**
         * Only the topic format is escaped: a title such as A & B becomes A &amp; B for topic and
         * stays unchanged for md.
         */
        private fun escapeTitleText(text: String, topicFormat: String): String {
            return if (topicFormat == "topic") {
                StringEscapeUtils.escapeXml10(text)
            } else {
                text
            }
        }

        private fun makeFileNameWithExtension(fileName: String, extension: String): String {
            if (fileName.endsWith(".$extension")) {
                return fileName
            }
            return "$fileName.$extension"
        }

        /**
         * The returned ActionLink runs action each time it is clicked.
         */
        private fun createLinkButton(@Nls label: String, action: () -> Unit): JButton {
            return ActionLink(label) { action() }
        }
    }
}
