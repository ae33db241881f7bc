/*
 * Keeps, per project, the files each subscribed article depends on, and turns file changes into
 * calls on that article's update handler. Subscribing collects the article's dependencies at once
 * and stores them next to the handler. Dependency records passed to storeDependencies can later
 * overwrite those sets. A PSI listener registered at construction forwards changed files to
 * fileChanged, which checks every subscription against stored dependencies, hardcoded dependencies
 * and config files.
 */
package com.intellij.writerside.preview.dependencies

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.writerside.nebula.services.article.DependenciesCollectorVisitor
import com.intellij.writerside.nebula.services.article.DependenciesRecord
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.util.ArticleUId
import com.intellij.writerside.preview.getStardustSolution
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.GenerationInputImpl
import nebula.core.content.article.Article
import nebula.util.Utils

/**
 * Stores dependencies for each article.
 */
@Service(Service.Level.PROJECT)
internal class ArticleDependencyManager(
  override val project: Project,
  scope: CoroutineScope,
) : ArticleChangeSource {

  /**
   * Entries can exist for articles with no subscription, since updateDependencyInfo stores any
   * record it is given.
   */
  private val dependencyStorage: MutableMap<ArticleUId, Dependencies> = ConcurrentHashMap()
  /**
   * Holds one handler per identifier, so subscribing the same identifier again replaces the
   * earlier handler.
   */
  private val subscriptions: MutableMap<ArticleUId, ArticleUpdateHandler> = ConcurrentHashMap()
  private val psiManager = PsiManager.getInstance(project)
  private val listener =
    ProjectFilesListener(
      scope = scope,
      project = project,
      onChange = { fileChanged(*it.toTypedArray()) },
      timeout = Registry.intValue("writerside.preview.rebuild.delay")
    )

  init {
    // Passing the project as parent disposable detaches the listener when the project is disposed.
    psiManager.addPsiTreeChangeListener(listener, project)
  }

  fun updateDependencyInfo(record: DependenciesRecord) {
    // Drops records whose article has no global identifier, which happens when its solution has no
    // current product. Otherwise it replaces the set stored for that identifier.
    dependencyStorage[record.article.getGlobalIdentifier() ?: return] = record.into()
  }

  override fun startListening(globalIdentifier: ArticleUId, callback: ArticleUpdateHandler): Closeable {
    // Both failure branches return a Closeable that does nothing, so callers can close the result
    // in every case.
    if (globalIdentifier.getStardustSolution()?.ideaProject != project) {
      LOG.error(
        "Subscribed to an article $globalIdentifier in incorrect project (${project.name})"
      )
      return Closeable { }
    }
    val article = globalIdentifier.getArticle(project)
    if (article == null) {
      LOG.warn("Subscribed to a nonexistent article $globalIdentifier")
      return Closeable { }
    }
    dependencyStorage[globalIdentifier] = DependenciesCollectorVisitor(article).processAndGetFiles().into()
    subscriptions += globalIdentifier to callback
    return Closeable {
      dependencyStorage -= globalIdentifier
      subscriptions -= globalIdentifier
    }
  }

  fun uidDependsOn(article: ArticleUId, file: VirtualFile): Boolean {
    // Matches by path string rather than by VirtualFile identity. An identifier with no stored
    // entry is decided by the hardcoded check alone.
    val dependsOn = dependencyStorage[article]?.dependencies?.any { it.path == file.path } == true
    val dependsOnHardcoded = HardcodedDependencies.dependsOn(article, file)
    return dependsOn || dependsOnHardcoded
  }

  override fun fileChanged(vararg files: VirtualFile) {
    for ((uid, callback) in subscriptions) {
      val dependsOn = files.any { uidDependsOn(uid, it) }
      // Config files take priority. If any changed file is a config dependency, the handler gets
      // articleDependencyChanged even when the article also depends on other changed files, and
      // articleChanged is not called.
      val configFiles = files.filter { HardcodedDependencies.configDependsOn(it) }
      if (configFiles.isNotEmpty()) {
        val fileDocumentManager = FileDocumentManager.getInstance()
        configFiles.forEach {
          // Writes unsaved editor contents of the config files to disk before the handler is
          // notified. This runs once per subscription, and not at all when there are no
          // subscriptions.
          fileDocumentManager.getDocument(it)?.let { document -> fileDocumentManager.saveDocument(document) }
        }
        callback.articleDependencyChanged(uid)
      } else if (dependsOn) {
        callback.articleChanged(uid)
      }
    }
  }

  override fun getDependencies(article: Article): Set<VirtualFile> {
    return dependencyStorage[article.getGlobalIdentifier() ?: return emptySet()]?.dependencies ?: emptySet()
  }

  companion object {
    /**
     * Returns null when the solution has no current product. The web name is computed from the
     * explicit web name, the id, the product locale and the module's preprocessing flag.
     */
    fun Article.getGlobalIdentifier(): ArticleUId? {
      val solution = this.helpSolution
      val product = solution.currentProduct ?: return null
      val locale = product.locale.toLocale()
      return ArticleUId(
        solution.name,
        this.helpModule.name,
        product.id,
        GenerationInputImpl.calculateWebName(this.webName, this.id, locale) { Utils.isDisablePreprocessing(this.helpModule) },
      )
    }

    fun ArticleUId.getArticle(project: Project): Article? {
      return project.withNebula { nebula ->
        val solution = nebula.solution

        if (articleWebName == "buildprofilesxml.html") {
          // buildprofiles.xml is looked up by its file name instead of its web name
          return@withNebula nebula.findArticle(moduleName, "buildprofiles.xml")
        }

        val helpModule = solution.getHelpModuleByName(moduleName) ?: return@withNebula null
        val configProductProfile = helpModule
          .getProductById(productId) ?: solution.currentProduct ?: return@withNebula null
        // Lookup order: the module by name, then the product by id or else the solution's current
        // product, then the generation input's web-name map, and last a scan of the TOC.
        val generationInput = with(GenerationInput) { configProductProfile.findGenerationInput() }
        val articleIdsAndModuleByWebName = generationInput?.findArticleIdsAndModuleForWebName(articleWebName)
        if (articleIdsAndModuleByWebName != null) {
          val article = solution.findArticle(articleIdsAndModuleByWebName.module, articleIdsAndModuleByWebName.articleId)
          if (article != null)
            return@withNebula article;
        }
        // Fallback: search the TOC for an article with this web name
        configProductProfile.findCorrespondingArticle(articleWebName, solution)
      }
    }

    fun storeDependencies(deps: Set<DependenciesRecord>?, project: Project) {
      val service = project.service<ArticleDependencyManager>()
      deps?.forEach { service.updateDependencyInfo(it) }
    }
  }
}
