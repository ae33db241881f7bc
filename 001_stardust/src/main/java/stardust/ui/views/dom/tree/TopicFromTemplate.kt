/*
 * Creates new topics from file templates. The action opens the new-topic dialog, and the companion
 * helpers let the user confirm a title, a filename and, optionally, a type before the file is
 * created and added to a table of contents. Both helpers go through createArticleUsingDialog,
 * which takes the first template of the pair for TopicType.MD and the second otherwise. It creates
 * the article synchronously and defers the TOC insertion with invokeLater. In unit-test mode the
 * dialog is skipped and the initial data is used as is.
 */
package stardust.ui.views.dom.tree

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.views.dom.tree.actions.insertArticleToToc
import stardust.ui.views.dom.tree.actions.theOnlySelectedToc
import stardust.ui.views.dom.tree.actions.newtopic.launchNewTopicDialog
import stardust.util.StardustBundle
import stardust.util.TopicType
import stardust.util.convertTitleToFilename
import stardust.util.getNameWithoutWritersideMarkers
import stardust.util.getShortName

/**
 * nested is passed on to the createArticle call made on the dialog's creation data.
 */
open class TopicFromTemplate(private val nested: Boolean = false) : AnAction(StardustBundle.message("ui.topic.from.template")) {

  override fun actionPerformed(event: AnActionEvent) {
    val project = event.project ?: return
    val solution = HelpSolution.getInstance(project)
    // Without a product ID from the topics panel, the action does nothing.
    val panelProductId = event.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) ?: return
    val nextTo: TocElement? = event.theOnlySelectedToc()
    launchNewTopicDialog(project) { dialog ->
      dialog.getCreationData()?.createArticle(solution, nested, panelProductId, nextTo)
      dialog.logCreated()
    }
  }

  companion object {
    fun createArticleFromTemplate(
      solution: HelpSolution,
      template: FileTemplate,
      productProfile: ProductProfile,
      nextTo: TocElement? = null,
      nested: Boolean = false
    ): NewArticleDataWithType? {
      val name = template.getShortName()
      // The template is paired with itself, so the resolved type cannot change which template is
      // used. In test mode chooseType=false gives a null type, which selects the second, identical
      // template.
      return createArticleUsingDialog(solution, name, false, template to template, productProfile, nextTo, nested)
    }

    fun chooseTypeAndCreateArticleFromTemplate(
      solution: HelpSolution,
      templatesMdToXml: Pair<FileTemplate, FileTemplate>
    ): NewArticleDataWithType? {
      val name = templatesMdToXml.first.getNameWithoutWritersideMarkers()
      // Returns null when no product is current; the topic is inserted with no nextTo element and
      // not nested.
      val currentProduct = solution.currentProduct ?: return null
      return createArticleUsingDialog(solution, name, true, templatesMdToXml, currentProduct, null, nested = false)
    }

    private fun createArticleUsingDialog(
      solution: HelpSolution,
      name: String,
      chooseType: Boolean,
      templatesMdToXml: Pair<FileTemplate, FileTemplate>,
      product: ProductProfile,
      nextTo: TocElement?,
      nested: Boolean
    ): NewArticleDataWithType? {
      // Returns null before any dialog opens if the product has no help module.
      val module = product.helpModule ?: return null

      val initialNewArticleData = NewArticleData(name, convertTitleToFilename(name))
      return getDataFromDialog(initialNewArticleData, name, solution, chooseType)?.also { dataWithType ->
        val template = if (dataWithType.type == TopicType.MD) templatesMdToXml.first else templatesMdToXml.second
        dataWithType.newArticleData.let { data ->
          assert(data.isValid())
          // create
          val article = data.createArticle(solution, template.name, "", module)

          // put to toc
          ApplicationManager.getApplication().invokeLater {
            // Runs later on the event queue, after createArticle and its write command have
            // returned.
            solution.insertArticleToToc(product, article, nextTo, nested)
          }
        }
      }
    }

    private fun getDataFromDialog(newArticleData: NewArticleData, name: String, solution: HelpSolution, chooseType: Boolean): NewArticleDataWithType? {
      // In unit-test mode no dialog is shown. The type is TopicType.MD when a choice is offered
      // and null otherwise.
      if (ApplicationManager.getApplication().isUnitTestMode) return NewArticleDataWithType(newArticleData, if (chooseType) TopicType.MD else null)

      // Returns null if the user cancels the dialog.
      return ArticleFromTemplateDialog(newArticleData, name, solution, chooseType).let { if (it.showAndGet()) it else null }?.getData()
    }
  }

}
