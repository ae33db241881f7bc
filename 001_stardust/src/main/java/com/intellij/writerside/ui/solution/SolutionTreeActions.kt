/*
 * Extension helpers on AnActionEvent read the solution tree's selection from the event's data
 * context and decide whether actions are enabled and visible. When no instance node is selected,
 * they fall back to the solution's current product. Deletion prefers a provider supplied by the
 * data context and otherwise uses the main tool window's tree. Importing markdown reuses or
 * creates a module and imports the files right away. Only after indexing finishes does it create
 * the instance, refresh the tree and add the files to the TOC.
 */
package com.intellij.writerside.ui.solution

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.writerside.imports.markdown.ImportSettings
import com.intellij.writerside.onboarding.ShowWelcomeAction
import com.intellij.writerside.toolwindow.forcePreviewToolWindow
import com.intellij.writerside.ui.solution.changes.createHelpInstance

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.createHelpModule
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.getHelpModuleForNewInstance
import stardust.util.StardustBundle

/**
 * Only the first selected node counts; the result is null when the data key is absent or the
 * selection is empty.
 */
fun AnActionEvent.selectedSolutionTreeNode(): SolutionTreeNode? = getData(ISolutionTree.DATA_KEY_SELECTED_NODES)?.firstOrNull()

fun AnActionEvent.selectedSolutionProductTreeNode(): InstanceNode? {
  return getData(ISolutionTree.DATA_KEY_SELECTED_PRODUCT_NODES)?.firstOrNull()
}

/**
 * In tool window title or popup places a disabled action stays visible but greyed out; everywhere
 * else a disabled action is also hidden.
 */
fun AnActionEvent.setEnabledAndChangeVisibilityIfNotInWindowTitle(enabled: Boolean) {
  if (this.isFromToolWindowActions()) {
    this.presentation.setEnabled(enabled)
    this.presentation.setVisible(true)
  }
  else this.presentation.setEnabledAndVisible(enabled)
}

fun AnActionEvent.selectedTocNode() = selectedSolutionTreeNode() as? InstanceNode

fun AnActionEvent.selectedModuleNode() = selectedSolutionTreeNode() as? ModuleNode

/**
 * Falls back to the solution's current product when the selection is not an InstanceNode or
 * findInstance yields null; a missing project gives null.
 */
fun AnActionEvent.selectedToc(): ProductProfile? {
  return selectedTocNode()?.findInstance() ?: project?.run {
    HelpSolution.getInstance(this).currentProduct
  }
}

/**
 * The data context is returned with the provider so callers can hand it on; the provider is null
 * only when neither the context nor the tree offers one.
 */
fun AnActionEvent.solutionTreeDeleteElementProvider(): Pair<DataContext, DeleteProvider?> {
  val eventDeleteProvider = dataContext.getData(ISolutionTree.DELETE_PROVIDER)
  if (eventDeleteProvider == null) {
    val deleteProvider = deleteProviderFromTree()
    return dataContext to deleteProvider
  }
  return dataContext to eventDeleteProvider
}

/**
 * With forCurrentProduct false, only a selected InstanceNode makes the action available. With
 * true, either a selected product node or an existing current product is enough, and a null
 * project counts as no product.
 */
fun AnActionEvent.isSolutionTreeActionAvailable(forCurrentProduct: Boolean): Boolean {
  if (!forCurrentProduct) return selectedTocNode() != null

  if (selectedSolutionProductTreeNode() == null) {
    val currentProduct = project?.run {
      HelpSolution.getInstance(this).currentProduct
    }
    if (currentProduct == null) return false
  }
  return true
}

private fun AnActionEvent.deleteProviderFromTree() = project
  ?.run { HelpSolution.getInstance(this).mainToolWindowManager?.solutionTree }
  ?.run { deleteProvider }


/**
 * The suffix check also matches composite places that end in the toolwindow-title place name.
 */
private fun AnActionEvent.isFromToolWindowActions() = place == ActionPlaces.TOOLWINDOW_TITLE ||
                                                      place == ActionPlaces.TOOLWINDOW_POPUP ||
                                                      place.endsWith("@${ActionPlaces.TOOLWINDOW_TITLE}")


val FIRST_MODULE_NAME get() = StardustBundle.message("ui.template.default.module.name")

fun ImportSettings.createInstanceWithImportedFiles(solution: HelpSolution, project: Project, tree: SolutionTree) {
  // Creating the first module also forces the preview tool window open.
  val module = solution.getHelpModuleForNewInstance() ?: solution.setupFirstModule(FIRST_MODULE_NAME)
  this.moduleDir = module.root.toNioPath()

  // Files are imported immediately, but creating the instance needs indexes, so that step waits
  // for smart mode.
  val newFilesInCustomState = importMdFiles()

  DumbService.getInstance(project).runWhenSmart {
    val instanceIhp = instanceData.createHelpInstance(tree.solution, module, isLibrary = false,
                                                      createStarterFiles = false)
    // The instance returned from the tree refresh is the target for the imported files, which also
    // supply the start topic.
    val instance = tree.updateTreeAndVerify(selectLater = true, instanceData, instanceIhp)
    newFilesInCustomState.addToToc(instance, setStartTopic = true)

    ShowWelcomeAction.reloadOnboardingIfOpened(project, ShowWelcomeAction.TargetPage.ADD_TOPICS_PAGE)
  }
}

fun HelpSolution.setupFirstModule(moduleName: String): HelpModule {
  val firstModule = createHelpModule(moduleName)
  ideaProject.forcePreviewToolWindow()
  return firstModule
}
