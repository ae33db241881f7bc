/*
 * Intention that moves the content element at the caret into another topic file. invoke collects
 * every topic except the current one and gets the destination from a popup, or in unit-test mode
 * from the name given to setTestOnlyTarget. It hands the destination to a consumer that runs one
 * globally undoable write command. That command rewrites the element's own hrefs, redirects
 * references to its ids and updates the table of contents. Only then does it copy the tag into the
 * destination and undefine the original.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope.projectScope
import com.intellij.psi.search.searches.ReferencesSearch.search
import com.intellij.psi.util.PsiTreeUtil.getParentOfType
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.IncorrectOperationException
import com.intellij.util.xml.DomManager.getDomManager
import com.intellij.xml.util.XmlUtil.addChildTag
import java.awt.Point
import java.util.function.Consumer
import org.jetbrains.annotations.TestOnly
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.content.ContentElement
import stardust.project.dom.content.HrefableElement
import stardust.ui.topic.TopicPopup
import stardust.util.StardustBundle.message
import stardust.util.Utils.copyOf

class ExtractToAnotherTopic : DomBasedIntention() {
  /**
   * Name of the destination topic file used in unit-test mode. It must be set before invoke runs
   * there, because reading an unset lateinit property throws.
   */
  private lateinit var testOnlyTargetTopic: String

  @TestOnly
  fun setTestOnlyTarget(newTarget: String) {
    testOnlyTargetTopic = newTarget
  }

  override fun getText(): String = message("intention.move.element.to.another.topic")

  override fun getFamilyName(): String = message("intention.move.element.to.another.topic")

  override fun isAvailable(
    project: Project,
    editor: Editor?,
    psiFile: PsiFile?,
  ): Boolean {
    if (!super.isAvailable(project, editor, psiFile)) return false
    val dElement = getCurrentElement(editor, psiFile)
    // Available only for content elements whose module has a solution with a selected current
    // product; anything else yields false.
    return run {
      if (dElement is ContentElement)
        dElement.containingModule?.let { it.solution.getCurrentProduct() != null } ?: false
      else
        false
    }
  }

  /**
   * Returns an empty preview, because the destination is only known after the popup.
   */
  override fun generatePreview(
    project: Project,
    editor: Editor,
    file: PsiFile,
  ): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

  override fun startInWriteAction(): Boolean = true

  @Throws(IncorrectOperationException::class)
  override fun invoke(
    project: Project,
    editor: Editor,
    psiFile: PsiFile?,
  ) {
    val originalElement: ContentElement = getCurrentElement(editor, psiFile) as ContentElement? ?: return
    val thisModule = originalElement.containingModule ?: return
    val xmlTag: XmlTag = originalElement.xmlTag ?: return
    val currentFile: PsiFile = xmlTag.containingFile ?: return
    // The file name serves as the old topic id, used both to rewrite hrefs and to find the
    // table-of-contents entry.
    val oldTopicId = currentFile.name
    val topics = getTopicsExceptCurrent(project, currentFile)
    if (ApplicationManager.getApplication().isUnitTestMode) {
      // first throws if no remaining topic file carries the test target name.
      val targetTopic = topics.first { it.file.name == testOnlyTargetTopic }
      val target = thisModule.psiFileFromVirtual(targetTopic.file) ?: return
      val article = Article.getInstance(target) ?: return
      createTopicConsumer(project, originalElement, oldTopicId, thisModule)
        .accept(article)
    }
    else {
      val point: RelativePoint = computeRelativePoint(editor)
      // The popup completes later; the consumer runs when an article is chosen and opens its own
      // write command for the edits.
      TopicPopup.selectExistingArticle(
        point,
        thisModule.ideaProject,
        message("intention.select.destination.topic"),
        topics,
      ).thenAccept(
        createTopicConsumer(project, originalElement, oldTopicId, thisModule),
      )
    }
  }

  private fun createTopicConsumer(
    project: Project,
    originalElement: ContentElement,
    oldTopicId: String,
    thisModule: HelpModule,
  ) = Consumer { topic: Article ->
    writeCommandAction(project)
      .withGlobalUndo()
      .run<RuntimeException> {
        // Hrefs and references are rewritten while the original element still exists, before
        // performMoving copies it and undefines it.
        updateSelfRefs(originalElement, oldTopicId)
        updateRefs(originalElement, project, topic)
        updateTOC(thisModule, oldTopicId, topic)
        performMoving(originalElement, topic)
      }
  }

  private fun performMoving(
    contentElement: ContentElement,
    topic: Article,
  ) {
    // The copy is inserted as the first child of the destination's root tag (index 0). The
    // original is then undefined, and the editor navigates to one character before the new tag's
    // text offset.
    val copyContent = copyOf(contentElement.xmlTag!!) as XmlTag
    val target: XmlTag = addChildTag((topic.associatedFile as XmlFile).rootTag, copyContent, 0)
    contentElement.undefine()
    OpenFileDescriptor(
      target.getProject(),
      target.containingFile.virtualFile,
      target.textOffset - 1,
    ).navigate(true)
  }

  private fun computeRelativePoint(editor: Editor): RelativePoint {
    val editorArea = editor.component.visibleRect
    // Anchors the popup at the left edge of the editor's visible area, vertically centred. For
    // example, a visible rect at y=100 with height 400 gives the point (x, 300).
    val point = Point(editorArea.x, editorArea.y + editorArea.height / 2)
    val relativePoint = RelativePoint(editor.component, point)
    return relativePoint
  }

  private fun updateTOC(
    thisModule: HelpModule,
    oldTopicId: String?,
    newTopic: Article,
  ) {
    val currentProduct: ProductProfile = thisModule.solution.getCurrentProduct() ?: return
    val descendantElement = currentProduct.findDescendantTocFor(oldTopicId)
    // If the old topic has a TOC entry, the new topic is added right after it under the same
    // parent. Nothing is added when the product already has a TOC entry for the new topic.
    descendantElement?.run found@{
      if (parentProduct.hasDescendantTocFor(newTopic.id)) return@found
      parentTocElement?.addChild(Article.ArticleProxy.wrap(newTopic), indexSelf() + 1)
    }
  }

  private fun updateSelfRefs(
    contentElement: ContentElement,
    oldTopicId: String?,
  ) {
    // Hrefs in the element and its descendants that are null or "this" point at the current topic.
    // After the move they must name the old topic explicitly.
    contentElement.descendantsAndSelf(ContentElement::class.java, true)
      .filterIsInstance<HrefableElement>()
      .forEach { if (it.href.stringValue == "this" || it.href.stringValue == null) it.href.stringValue = oldTopicId }
  }

  private fun updateRefs(
    contentElement: ContentElement,
    project: Project,
    topic: Article,
  ) {
    getRefs(contentElement).forEach { ref: PsiReference ->
      getDomManager(project).getDomElement(getParentOfType(ref.element, XmlTag::class.java))
        .run {
          // Each referencing tag whose DOM element is hrefable gets its href set to the
          // destination topic's name; other referencing tags stay unchanged.
          if (this is HrefableElement) this.href.stringValue = topic.name
        }
    }
  }

  private fun getRefs(contentElement: ContentElement): MutableList<PsiReference> {
    val idRefs = mutableListOf<PsiReference>()
    contentElement
      .descendantsAndSelf(ContentElement::class.java, true)
      .forEach {
        it.id.xmlAttributeValue?.run {
          // Searches the project scope for references to each id attribute value in the element's
          // subtree; elements without an id contribute nothing.
          val search = search(this, projectScope(contentElement.project)).findAll()
          idRefs.addAll(search)
        }
      }
    return idRefs
  }

  private fun getTopicsExceptCurrent(
    project: Project,
    currentFile: PsiFile,
  ) =
    HelpSolution.getInstance(project).topicList().filter {
      val article = it.getArticleInstance(project)
      // Drops topics without an article instance as well as the one backed by the current file.
      article != null && article.associatedFile != currentFile
    }
}
