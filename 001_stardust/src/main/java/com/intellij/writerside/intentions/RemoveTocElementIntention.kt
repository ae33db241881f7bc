/*
 * Removes a table-of-contents element from a product profile as an editor intention, optionally
 * deleting its topic file, redirecting its URLs and hiding links to it. invoke finds the
 * TocElement at the caret and builds a consumer. It then either shows RemoveTocElementDialog or,
 * in unit tests, feeds the consumer default data directly. The consumer calls removeTocElement,
 * which gathers usages, affected elements and affected start pages, and asks about file deletion
 * outside any write action. It then runs every queued change inside one globally undoable write
 * command. The main action creates redirection rules, removes or excludes the elements, rewrites
 * instance filters on links, resets broken start pages and shows a notification.
 */
package com.intellij.writerside.intentions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.refactoring.RefactoringFactory
import com.intellij.usageView.UsageInfo
import com.intellij.util.IncorrectOperationException
import com.intellij.util.text.nullize
import com.intellij.util.xml.DomManager
import com.intellij.writerside.analytics.ArticleUsageCollector
import com.intellij.writerside.analytics.TocUsageCollector
import com.intellij.writerside.settings.TopicFileDeletionConfirmationType
import com.intellij.writerside.settings.WritersideSettings

import java.util.Random
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer

import nebula.util.readActionIfNeeded

import org.jetbrains.annotations.Nls

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.Include
import stardust.project.dom.config.items.trees.Snippet
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.dom.content.A
import stardust.project.dom.content.Category
import stardust.project.dom.content.ContentElement
import stardust.project.dom.content.HrefableElement
import stardust.project.dom.content.TitleHolder
import stardust.project.dom.content.Topic
import stardust.project.dom.inspections.InspectionUtil
import stardust.project.navigation.StartPageReferenceProvider
import stardust.ui.changes.RemoveTocElementDialog
import stardust.ui.changes.TocRemoveDialogData
import stardust.ui.topic.PresentableTopic
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.createFileFromTemplate

/**
 * Does not start in a write action, because invoke and queryForFileRemovalAction show dialogs
 * before anything is written.
 */
class RemoveTocElementIntention : DomBasedIntention() {

  @Nls
  override fun getText(): String = StardustBundle.message("intention.remove.this.toc.element.from.product")
  @Nls
  override fun getFamilyName(): String = StardustBundle.message("intention.remove.toc.element.from.product")

  /**
   * Snippet and ProductProfile are matched before TocElement, so a Snippet is rejected even if it
   * is also a TocElement; a TocElement needs a parent product that passes isNotSnippetLibrary.
   */
  override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
    if (!PsiRefUtil.OUR_FILE.accepts(psiFile)) return false
    when (val currentElement = getCurrentElement(editor, psiFile)) {
      is ProductProfile, is Snippet -> return false
      is TocElement -> return currentElement.parentProduct.isNotSnippetLibrary()
    }
    return false
  }

  @Throws(IncorrectOperationException::class)
  override fun invoke(project: Project, editor: Editor, psiFile: PsiFile?) {
    if (psiFile == null) return
    // `as TocElement?` accepts only null or a TocElement, so this relies on isAvailable having
    // already filtered out other element types.
    val currentElement : TocElement = getCurrentElement(editor, psiFile) as TocElement? ?: return
    val product = currentElement.parentProduct ?: return
    // All descendants in tree order; the removed element is left out of both the redirect
    // candidates and the list the consumer searches for the redirect target.
    val allProductTocElements = product.getInDepthDescendants(product)
    val topicsAwailableForRedirect =
      allProductTocElements.filter { it != currentElement }.mapNotNull { PresentableTopic.fromTocElement(it) }

    val consumer = createRemoveTocElementConsumerForIntention(
      product,
      currentElement,
      allProductTocElements.filter { it != currentElement }
    )
    // Default data carries no redirect topic.
    val defaultDialogData = TocRemoveDialogData(null, true)
    // Without a dialog, topic leaves get the default data, so their usages are looked up; other
    // elements get null, which removes the whole subtree without touching usages.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      consumer.accept(if (currentElement.isTopicLeaf) defaultDialogData else null)
    } else {
      val dialog = RemoveTocElementDialog(listOf(currentElement), topicsAwailableForRedirect, defaultDialogData, consumer)
      dialog.showAndApplyData()
    }
  }

  /**
   * The redirect target is the first remaining element whose tree node name equals the chosen
   * topic's title; with no dialog data the name is compared with null.
   */
  private fun createRemoveTocElementConsumerForIntention(
    product: ProductProfile,
    element: TocElement,
    tocElements: List<TocElement>,
  ) = Consumer<TocRemoveDialogData?> { dialogData ->
    val targetTocElement = tocElements.
      find { it.getTreeNodeName(product, false) == dialogData?.topicForRedirect?.title }
    val isLibrary = product.isLibrary().value == true
    // For an Include, the included element and its descendants become the affected list, and the
    // Include is passed so that only the include tag itself is removed; an unresolved include does
    // nothing.
    if (element is Include) {
      element.includedElement.value?.let { listOf(it) + it.getInDepthDescendants(product) }?.let { removeTocElement(it, dialogData, targetTocElement, product, element, isLibrary) }
    } else {
      removeTocElement(listOf(element), dialogData, targetTocElement, product, isLibrary = isLibrary)
    }
  }


  companion object {
    fun removeTocElement(elements: List<TocElement>,
                         dialogData: TocRemoveDialogData?,
                         targetForRedirect: TocElement?,
                         product: ProductProfile,
                         include: Include? = null,
                         isLibrary: Boolean = false) {
      // An empty list, or a product without a help solution, returns before any work or command.
      val firstElement = elements.firstOrNull() ?: return
      val solution = product.helpSolution ?: return
      val project = solution.baseComponent
      val firstTopic = firstElement.topic.stringValue
      val writeActions: MutableList<() -> Unit> = mutableListOf()
      // With dialog data, only the first element's topic file is searched for usages; the dialog
      // decides which usages go, and start-page references are split off and mapped to the
      // products whose config files contain them.
      val (usagesToRemove, affectedElements, productsAffectedStartPage) =
        if (dialogData != null) {
          val firstAssociatedFile = firstElement.baseTopic?.associatedFile
          val allUsages = if (firstAssociatedFile != null) findUsages(project, firstAssociatedFile) else arrayOf()
          val usages = allUsages.filter{dialogData.shouldBeRemoved(it)}
          if (firstAssociatedFile != null && firstTopic != null) {
            // Called here and not inside the command, because it may open a confirmation dialog;
            // it returns the deletion as a deferred action.
            writeActions += queryForFileRemovalAction(solution, firstAssociatedFile, firstTopic, product, isLibrary)
          }
          val (startPageUsages, usagesToRemove) = usages.partition(::isStartPageUsage)
          Triple(
            usagesToRemove.toTypedArray(),
            elements,
            findAffectedProducts(startPageUsages, solution)
          )
        }
        else {
          // With null data, nothing is filtered: every element plus all its descendants is
          // affected, and products whose start page names any of those topic files are collected.
          val affectedElements = elements.flatMap { it.getInDepthDescendants(product) } + elements
          val affectedTopicFileNames = affectedElements.mapNotNull { it.topic.stringValue }.toSet()
          Triple(
            emptyArray<UsageInfo>(),
            affectedElements,
            containsAnyOfTopicsAsStartPage(solution, affectedTopicFileNames).toList()
          )
        }

      // Inserted at index 0 so it comes before the file-deletion action in the list given to
      // commit.
      writeActions.add(0) {
        // Built first, while the elements are still in the product tree, because the rules read
        // their titles, topics and web file names.
        val redirectionRules = createRedirectionRules(affectedElements, project, product, targetForRedirect)

        TocUsageCollector.logArticlesRemoved(affectedElements)

        removeTocElements(elements, product, include, isLibrary)
        val removedUsages = if (firstTopic != null) removeUsages(usagesToRemove, product, firstTopic, isLibrary).toTypedArray()
        else arrayOf()

        // Runs after removal, so resetStartPageForProduct sees the product without the removed
        // topics.
        val updatedStartPageProducts = handleStartPageElementsRemoving(productsAffectedStartPage)

        // Library products get no notification.
        if (!isLibrary) {
          val stringValue = targetForRedirect?.topic?.stringValue
          val notification = createDeleteTocElementNotification(
            product,
            affectedElements,
            stringValue,
            redirectionRules,
            removedUsages,
            updatedStartPageProducts
          )
          if (!ApplicationManager.getApplication().isUnitTestMode) {
            notification.notify(project)
          }
        }
      }

      // One named command with global undo, so the tree edit, usage rewrites, redirect file and
      // file deletion undo together.
      WriteCommandAction.writeCommandAction(project)
        .withGlobalUndo()
        .withName(StardustBundle.message("RemoveTocElementDialog.tree.file.command.name"))
        .run<Throwable> { commit(writeActions) }
    }

    /**
     * Keys are topic file names, or "?" when missing, so a later element with the same key
     * overwrites an earlier entry; in unit tests the map stays empty.
     */
    private fun createRedirectionRules(affectedElements: List<TocElement>, project: Project, product: ProductProfile, targetForRedirect: TocElement?): MutableMap<String, String?> {
      val redirectionRules: MutableMap<String, String?> =
        if (ApplicationManager.getApplication().isUnitTestMode) mutableMapOf()
        else affectedElements.associateTo(mutableMapOf()) {
          (it.topic.stringValue ?: "?") to
            createRedirectionRule(it, project, product, it.getTreeNodeName(product, true), getHelpIds(it.baseTopic),
                                  getCurrentRedirects(it, product))
        }

      // Each non-null rule id is written to the same attribute on the target, so with several
      // rules the attribute holds the last one iterated.
      redirectionRules.values.forEach { newRuleId -> newRuleId?.let { applyToTarget(newRuleId, targetForRedirect) } }
      return redirectionRules
    }

    /**
     * With an Include, only the include tag is removed and the element list is ignored; otherwise
     * an element owned by this product, or any element in a library, is deleted, and one inherited
     * from another product is only excluded.
     */
    private fun removeTocElements(
      elements: List<TocElement>,
      product: ProductProfile,
      include: Include?,
      isLibrary: Boolean = false,
    ) {
      if (include != null) {
        include.remove()
        return
      }
      elements.forEach {
        if (it.parentProduct == product || isLibrary) it.remove() else it.excludeFromProduct(product)
      }
    }

    /**
     * @return unique ids of products which start pages were affected
     */
    private fun handleStartPageElementsRemoving(products: Collection<ProductProfile>): List<String> {
        return products.filter(::resetStartPageForProduct).map(ProductProfile::getUniqueId)
    }

    /**
     * Counts distinct elements after expanding each selected element with its descendants.
     */
    fun countTocElements(elements: List<TocElement>) = elements.getSelectedTocsSet().size

    fun countElementsWhichContainsFiles(elements: List<TocElement>): Int {
      return elements.getSelectedTocsSet().filter { it.isTopicLeaf }.size
    }

    /**
     * Insertion order is kept; an element already added as a descendant of an earlier one is not
     * expanded again. For [parent, child], the parent's subtree is added and the child's add
     * returns false.
     */
    private fun List<TocElement>.getSelectedTocsSet(): Set<TocElement> {
      val result = LinkedHashSet<TocElement>()
      forEach { element ->
        if (result.add(element)) {
          val inDepthDescendants = element.getInDepthDescendants(element.parentProduct)
          result.addAll(inDepthDescendants)
        }
      }
      return result
    }

    /**
     * Deletion is not offered when another product still references the topic and this is not a
     * library; the returned action deletes the file, forgets the article in the first help module
     * and logs the deletion.
     */
    private fun queryForFileRemovalAction(solution: HelpSolution, associatedFile: PsiFile, topic : String, currentProduct: ProductProfile, isLibrary: Boolean): List<() -> Unit> =
      when {
        containsTopicExceptingGivenProduct(solution, currentProduct, topic) && !isLibrary -> emptyList()
        else -> {
          assert(!ApplicationManager.getApplication().isWriteAccessAllowed){
            "Calling UI in a write command will break the undo."
          }
          if (shouldDeleteTopicFile(topic, isLibrary)) {
            listOf {
              associatedFile.delete()
              Article.forgetArticle(solution.helpModules[0], topic)
              ArticleUsageCollector.logDeleted(solution.ideaProject, topic)
            }
          } else emptyList()
        }
    }
    /**
     * Searches the excepted product's own help module, falling back to the solution's first
     * module, and checks the topic file names of every other product's tocElements.
     */
    private fun containsTopicExceptingGivenProduct(solution: HelpSolution, excepted: ProductProfile, topic: String) : Boolean =
        (excepted.helpModule ?: solution.helpModules[0]).productList()
          .asSequence()
          .filter { it != excepted }
          .flatMap { it.tocElements }
          .mapNotNull { it.topic.stringValue }
          .any { it == topic }

    /**
     * Only products of the first help module are checked.
     */
    private fun containsAnyOfTopicsAsStartPage(solution: HelpSolution, topics: Set<String>): Sequence<ProductProfile> =
      (solution.helpModules[0]).productList()
        .asSequence()
        .filter { topics.contains(it.startPage.stringValue) }

    /**
     * Unit tests never delete; ASK opens DeleteTopicFileDialog, and the other two settings answer
     * without asking.
     */
    private fun shouldDeleteTopicFile(topic: String, isLibrary: Boolean) : Boolean {
      if (ApplicationManager.getApplication().isUnitTestMode) return false
      return when(WritersideSettings.getInstance().topicFileDeletionConfirmation) {
        TopicFileDeletionConfirmationType.ASK -> DeleteTopicFileDialog(topic, isLibrary).showAndGet()
        TopicFileDeletionConfirmationType.DELETE_SILENTLY -> true
        TopicFileDeletionConfirmationType.KEEP_SILENTLY -> false
      }
    }

    /**
     * Joins the element's redirs, the names accepted by its redirRef list for this product, and
     * its web file names; duplicates are kept.
     */
    private fun getCurrentRedirects(element: TocElement, product: ProductProfile): MutableList<String> {
      val currentRedirs = mutableListOf<String>()
      val redirsVal = element.redirs.value
      val redirsRefVal = element.redirRef.value
      redirsVal?.let { currentRedirs.addAll(it) }
      redirsRefVal?.let { currentRedirs.addAll(it.getAcceptList(product).map { it.acceptedName }) }
      val webFileNames = element.getWebFileNames(product)
      currentRedirs.addAll(webFileNames)
      return currentRedirs
    }
    /**
     * No target means nothing is written.
     */
    private fun applyToTarget(value: String, element: TocElement?) =
      element?.xmlTag?.setAttribute("accepts-web-file-names-ref", value)


    /**
     * Only XML-based articles are scanned; each help-id attribute is split on ';' and trailing
     * empty pieces are dropped, so "a;b;" yields a and b.
     */
    private fun getHelpIds(article: Article?): Set<String> {
      val helpIds = mutableSetOf<String>()
      if (article != null && article.isXmlBased()) {
        val contentDom = article.contentDom
        contentDom?.descendantsAndSelf(ContentElement::class.java, false)?.forEach {
          val elementHelpId = it.helpId.stringValue
          elementHelpId?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.let {
            helpIds.addAll(it)
          }
        }
      }
      return helpIds
    }

    /**
     * Keeps only the usages that tryRemoveUsage actually changed, for the notification.
     */
    private fun removeUsages(usages: Array<UsageInfo>, product: ProductProfile, usedTopicId: String, isLibrary: Boolean) =
      usages.filter { tryRemoveUsage(it, usedTopicId, product, isLibrary) }

    /**
     * The nearest XmlTag at or above the usage is the unit of change; in a library it is deleted
     * outright, otherwise it must be an HrefableElement inside a Topic and pass shouldRemoveUsage.
     */
    private fun tryRemoveUsage(usage: UsageInfo, usedTopicId: String, product: ProductProfile, isLibrary: Boolean): Boolean {
      if(!usage.isValid || usage.element == null) return false
      val currentTag: XmlTag = PsiTreeUtil.getParentOfType(usage.element, XmlTag::class.java, false) ?: return false
      if (isLibrary) {
        currentTag.delete()
        return true
      }
      val domElement = DomManager.getDomManager(currentTag.project).getDomElement(currentTag) ?: return false
      if (domElement !is HrefableElement) return false
      val containingTopic: Topic? = domElement.containingTopic
      if (containingTopic == null || !shouldRemoveUsage(containingTopic, usedTopicId, product, currentTag)) return false
      val idValue = product.id.stringValue ?: return false

      removeSingleUsage(domElement as ContentElement, idValue, product)
      return true
    }

    /**
     * Only usages with a reference count; a product is affected when its container file is one of
     * those usage files.
     */
    private fun findAffectedProducts(usages: List<UsageInfo>, helpSolution: HelpSolution): List<ProductProfile> {
      val files = usages.filter { it.reference != null }.map { it.virtualFile }.toSet()
      return helpSolution.productList().filter { it.containerFile in files }
    }

    /**
     * Resets when the start page is blank or no remaining descendant carries it, and reports true
     * so the caller can list the product.
     */
    private fun resetStartPageForProduct(product: ProductProfile): Boolean {
      val startPage = product.startPage.stringValue
      val inDepthDescendants = product.getInDepthDescendants(product)
      if (startPage.isNullOrBlank() || !topicStillExistsInProduct(inDepthDescendants, startPage)) {
        product.setStartPage(findNewStartPage(inDepthDescendants))
        return true
      }
      return false
    }

    /**
     * Takes the first descendant in tree order that is a real, visible, non-draft topic with an
     * existing file, or "" when none qualifies.
     */
    private fun findNewStartPage(inDepthDescendants: List<TocElement>): String {
      return inDepthDescendants.firstOrNull {
        !it.isJumpRedirect && !it.isUrl && !it.hidden() && !it.draft() && it.topic.exists()
      }?.topic?.stringValue ?: ""
    }

    private fun topicStillExistsInProduct(inDepthDescendants: List<TocElement>, removedTopic: String) =
      inDepthDescendants.any { it.topic.stringValue == removedTopic }

    private fun isStartPageUsage(usage: UsageInfo) = usage.reference is StartPageReferenceProvider.TocElementIdReference

    fun getStartPageUsages(usages: Array<UsageInfo>) : Array<UsageInfo> {
      return usages.filter(::isStartPageUsage).toTypedArray()
    }

    /**
     * The rename refactoring is used only for its usage search; it is wrapped in a read action
     * when the caller has none.
     */
    fun findUsages(project: Project, associatedFile: PsiFile): Array<UsageInfo> = readActionIfNeeded {
      RefactoringFactory.getInstance(project).createRename(associatedFile, "", false, true).findUsages()
    }

    /**
     * Links inside the removed topic itself, in topics outside this product's tree, or in content
     * hidden from this product are left alone.
     */
    private fun shouldRemoveUsage(topic: Topic, targetTopicId: String, product: ProductProfile, currentTag: XmlTag): Boolean {
      if (topic.id.stringValue == targetTopicId) return false
      val containerFile = topic.containerFile
      if (!product.hasDescendantTocFor(containerFile?.name)) return false
      if (!InspectionUtil.contentVisibleInProduct(currentTag, product)) return false
      return true
    }

    /**
     * Hides the link from the product through its instance filter: a blank filter becomes "!p", a
     * filter equal to "p" becomes "!p", a negated filter has p added through Utils.with, and any
     * other filter has p taken out through Utils.without.
     */
    private fun removeSingleUsage(domElement: ContentElement, idValue: String, product: ProductProfile) {
      val elementInstance = domElement.instance
      val currentFilter = elementInstance.stringValue
      val updatedFilter : String =
        if (currentFilter != null && !StringUtil.isEmptyOrSpaces(currentFilter)) {
          when {
            currentFilter.startsWith("!") -> Utils.with(currentFilter, idValue)
            currentFilter == idValue -> "!$idValue"
            else -> Utils.without(currentFilter, idValue)
          }
        }
        else "!$idValue"
      when {
        //Category sub tree : remove whole sub tree
        domElement.parentElement is Category -> {
          domElement.undefine()
          return
        }
        //Like `See <a> Toc </a>` links
        domElement is A -> {
          // Blank link text falls back to the target's title; nullize(true) turns a still-blank
          // result into null, so the `if` tag gets no text.
          val xmlTagValue = domElement.xmlTag?.value?.text?.takeIf { it.isNotBlank() } ?: ""

          val preservedText = if (xmlTagValue.isBlank()) computeDefaultLinkText(domElement, product) ?: "" else xmlTagValue

          // An `if` tag with instance set to the product id, holding the link text, is added after
          // the link, while the link itself gets the updated filter below.
          domElement.parentElement?.xmlTag
            ?.createChildTag("if", "", preservedText.nullize(true), false)
            ?.let {
              it.setAttribute("instance", idValue)
              domElement.parentElement?.xmlTag?.addAfter(it, domElement.xmlTag)
            }
        }
      }

      elementInstance.setStringValue(updatedFilter)
    }

    @Deprecated("Use Nebula instead")
    private fun computeDefaultLinkText(a: A, product: ProductProfile): String? {
      return when {
        // Without an anchor, the bound item's title is used; otherwise the reference at offset 1
        // of the attribute value, just past the opening quote, is resolved.
        a.anchor.rawText.isNullOrBlank() -> a.boundItem?.getTitle(product)
        else -> {
          val xmlAttributeValue = a.anchor.xmlAttributeValue
          val reference = xmlAttributeValue?.findReferenceAt(1)
          reference?.resolve()?.let {(it as? XmlElement) }?.let {
            // Climbs from the resolved PSI to its owning tag, then prefers a non-blank title
            // sub-tag over a non-blank title attribute.
            when (it) {
              is XmlTag -> it
              is XmlTagChild -> it.parentTag
              is XmlAttributeValue -> (it.parent as? XmlAttribute)?.parent
              else -> PsiTreeUtil.getParentOfType(it, XmlTag::class.java, true)
            }?.let {
              val resolveDom = DomManager.getDomManager(a.project).getDomElement(it)
              val resolveTitleHolder = resolveDom as? TitleHolder
              resolveTitleHolder?.titleSubTag?.value?.takeIf { it.isNotBlank() } ?: resolveTitleHolder?.title?.stringValue?.takeIf { it.isNotBlank() }
            }
          }
        }
      }
    }

    private fun createRedirectionRule(
      tocElement: TocElement,
      project: Project,
      product: ProductProfile,
      title: String?,
      helpIds: Set<String>,
      currentRedirs: MutableList<String>,
    ): String? {
      // Jump redirects and elements without a topic get no rule (null); a product without a module
      // gets "".
      if (tocElement.isJumpRedirect || tocElement.baseTopic == null) return null
      val newRuleId = AtomicReference<String>()
      val containingModule: HelpModule = product.containingModule ?: return ""
      // Creates the redirection rules file from the template when the module has none, and
      // refreshes the file system synchronously so the second read of redirects can find it.
      val redirects = containingModule.redirects ?: run {
        createFileFromTemplate(
          containingModule.root,
          Utils.getBaseFileName("redirection-rules.xml"),
          "Writerside Redir Rules",
          project,
          emptyMap(),
        )
        LocalFileSystem.getInstance().refresh(false)
        containingModule.redirects
      }

      redirects?.run {
        val newRule = addRule()
        val ruleTag = newRule.xmlTag ?: return ""
        createAndAddDescription(ruleTag, helpIds, title, product)
        // Each current redirect becomes an accepts child; "index.html" is replaced by
        // "index_md.html" or "index_topic.html" when the element's topic is index.md or
        // index.topic, compared case-insensitively.
        for (i in 0 until currentRedirs.size) {
          if (currentRedirs[i].equals( "index.html", ignoreCase = true)) {
            currentRedirs[i] = when {
              tocElement.topic.stringValue?.equals("index.md", ignoreCase = true) == true ->
                "index_md.html".lowercase()
              tocElement.topic.stringValue?.equals("index.topic", ignoreCase = true) == true ->
                "index_topic.html".lowercase()
              else -> currentRedirs[i]
            }
          }
          ruleTag.createChildTag("accepts", "", null, false)
            .apply { value.setText(currentRedirs[i]) }
            .let { ruleTag.addSubTag(it, false) }
        }
        // A random non-negative int in hex becomes the rule id; for example 255 gives "ff". The
        // AtomicReference only carries it out of the run block.
        val nextClassId = Random().nextInt(Int.MAX_VALUE)
        val id = Integer.toHexString(nextClassId)
        newRuleId.set(id)
        newRule.id.setStringValue(newRuleId.get())
      }
      return newRuleId.get()
    }

    private fun createAndAddDescription(
      tag: XmlTag,
      helpIds: Set<String>,
      title: String?,
      product: ProductProfile,
    ) {
      // The description holds the localized text with the title and product name, followed by the
      // lost help ids joined with ';' when there are any.
      tag.createChildTag("description", "", null, false)
        .apply {
          var text = StardustBundle.message("intention.created.after.removal", title, product.productName)
          if (helpIds.isNotEmpty()) {
            text += StardustBundle.message("intention.help.ids.that.are.no.longer.available.in.build.after.removal", System.lineSeparator(), System.lineSeparator(),
                            System.lineSeparator(), helpIds.joinToString(separator = ";")
            )
          }
          value.setText(text)
        }.let { descriptionTag ->
          tag.addSubTag(descriptionTag, false)
        }
    }

  }

  /**
   * The writes happen later in removeTocElement's own command, which leaves the dialogs outside
   * any write action.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getElementToMakeWritable(currentFile: PsiFile): PsiFile = currentFile
}
