package com.intellij.writerside.nebula.services

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmStatic
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.project.HelpModule
import nebula.core.project.HelpSolution
import nebula.project.webapp.NebulaSnapshot
import nebula.util.readActionIfNeeded
import org.jetbrains.annotations.TestOnly
import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.logger
import com.intellij.writerside.nebula.filetype.isOpenApi
import com.intellij.writerside.nebula.filetype.isWrsTopic
import com.intellij.writerside.nebula.filetype.mayBeWrsKeymap
import com.intellij.writerside.nebula.filetype.mayBeWrsPropmap
import com.intellij.writerside.nebula.util.nonInlineUse
import nebula.core.compiler.articleFromOrigin
import nebula.core.config.product.TocElement

/**
 * Project-level service that provides cached and thread-safe access to [HelpSolution] instances.
 *
 * This service ensures that expensive and side effect-heavy [HelpSolution] initialization logic is performed only once per product per project configuration,
 * and removes the requirement for clients to manage the [HelpSolution] lifecycle on their own.
 *
 * ### Cache invalidation
 *
 * The instance cache is invalidated when:
 * 1) PSI of any language that affects the solution is changed.
 * 2) Solution root is overwritten.
 * 3) A different product is requested.
 */
@Service(Service.Level.PROJECT)
class HelpSolutionProvider(private val project: Project) : UserDataHolderBase(), Disposable {

  /**
   * Pairs the shared wrapper with the number of open acquisitions of the same solution.
   */
  private data class RefCountedWrapperInstance(
    val instance: NebulaHelpSolutionWrapperImpl,
    val counter: AtomicInteger)

  private val obsoleteInstanceQueueLock = ReentrantLock()
  private val disposed = AtomicBoolean(false)
  private val modificationTracker = SimpleModificationTracker()
  private val lastKnownInstance: AtomicReference<HelpSolution?> = AtomicReference(null)

  @Synchronized
  private fun getSafeSolutionRoot(): VirtualFile {

      /**
       * An explicit solution root takes precedence; otherwise the project base directory is
       * resolved without a VFS refresh.
       */
      return solutionRoot ?: (project.basePath?.let { VfsUtil.findFileByIoFile(File(it), false) } ?:
                       throw IllegalStateException("HelpSolution can't be created without a project root")
      )
  }

  var solutionRoot: VirtualFile? = null
      @Synchronized
      set(value) {

          // Changing the root bumps the tracker, so the next acquisition builds a new solution for
          // the new root.
          field = value
          modificationTracker.incModificationCount()
      }

  /**
   * Stores the product ID that is requested via [setProductId],
   * but not yet applied because [HelpSolution] was not constructed at the moment of the call.
   * If not null, this product ID will be consumed during the next [getHelpSolutionInstance] call.
   */
  private val requestedProductId: AtomicReference<String?> = AtomicReference(null)

  /**
   * Holds the ID of the currently selected product.
   * This value is checked in [getUntrackedHelpSolutionInstance] during cache recalculation.
   */
  private val currentProductIdRef = AtomicReference<String?>(null)

  /**
   * Stores all active [HelpSolution]/[NebulaHelpSolutionWrapperImpl] instances.
   * */
  private val instanceMap: MutableMap<HelpSolution, RefCountedWrapperInstance> = Collections.synchronizedMap(IdentityHashMap())

  /**
   * A queue of obsolete instances.
   * Instances are inserted when the cached instance is replaced, fails to initialize, or is reset.
   */
  private val obsoleteInstances: ConcurrentLinkedQueue<HelpSolution> = ConcurrentLinkedQueue()

  /**
   * Establish the product to be selected in the new instance of [HelpSolution].
   * The product ID is stored so that it can be applied during the next [HelpSolution] instance acquisition.
   * Use this method to set a product before actual initialization occurs.
   */
  fun setProductId(productId: String?) {

      requestedProductId.set(productId)
  }

  /**
   * Establish the product to be selected in the new instance of [HelpSolution], if it has not already been set.
   */
  fun setCurrentProductIfNotInitialized(productId: String) {

      // Only sets the product when none has been chosen yet; a product already selected is kept.
      currentProductIdRef.compareAndExchange(null, productId)
  }

  private fun getUntrackedHelpSolutionInstance(onException: (HelpSolution?, Exception) -> Unit): HelpSolution {

      val instance = HelpSolution.createNewInstance(project, getSafeSolutionRoot(), this)

      if (LOG.isDebugEnabled) {
          LOG.debug("Created a HelpSolution instance: $instance")
      }

      try {

          // Creating instance that is not in registry, just plain untracked object
          instance.create()

          // Setting up the current product that was selected earlier (if any)
          instance.setCurrentProduct(
              currentProductIdRef.get().let { id ->
                  instance.productList().firstOrNull { it.id == id } ?:
                  instance.defaultProduct
              }
          )

      } catch (e: Exception) {

          // The caller's handler decides what happens to the half-built instance (queued or
          // closed) before the exception is rethrown to the caller.
          onException(instance, e)
          throw e
      }

      return instance
  }

  /**
   * Creates a new [HelpSolution] instance that is not cached or tracked by this service.
   * Closing the returned wrapper disposes the underlying instance.
   */
  val untrackedHelpSolutionWrapperForGeneration: NebulaHelpSolutionWrapper
    get() {

      // The untracked instance is closed on failure right away, since no wrapper will ever
      // reference it.
      val instance = readActionIfNeeded {

          getUntrackedHelpSolutionInstance { solution, _ ->

              solution?.close()
          }
      }
      // This wrapper is not counted; closing it disposes the solution directly, so it must be
      // closed exactly once.
      return NebulaHelpSolutionWrapperUntrackedImpl(instance)
  }

  /**
   * This method is used to get a thread-safe [HelpSolution] instance.
   * This instance is a wrapper around real instance to provide consistent and thread-safe behaviour.
   * ***Important:** this wrapper must be closed after usage to avoid memory leaks!* See [NebulaHelpSolutionWrapper.close].
   *
   * Usage scenario:
   * ```
   * val helpSolution = HelpSolutionProvider.getInstance(project).helpSolutionInstance
   *  try {
   *    helpSolution.doSmth()
   *  } finally {
   *    helpSolution.close()
   *  }
   * ```
   */
  val helpSolutionInstance: NebulaHelpSolutionWrapper
    get() {

      if (disposed.get()) {

          throw IllegalStateException("CNHSS: Service already disposed")
      }

      // Obsolete instances are cleared before taking the service lock and read action, so disposal
      // does not run while other callers wait for the cache.
      disposeObsoleteInstances()

      return readActionIfNeeded {

          synchronized(this) {

              // The request is cleared even when it matches the current product, so a later equal
              // request causes no rebuild either.
              val productIdRequest = requestedProductId.getAndSet(null)
              val currentProductId = currentProductIdRef.get()

              // A pending request is consumed once; only a product different from the current one
              // invalidates the cache, so repeating the same ID keeps the instance.
              if (productIdRequest != null && productIdRequest != currentProductId) {

                  currentProductIdRef.set(productIdRequest)
                  modificationTracker.incModificationCount()
              }

              // The provider runs under this service's lock and inside a read action, so only one
              // instance is built per cache miss; it is dropped when either the service tracker or
              // the PSI tracker for languages that affect the solution changes.
              val solution = CachedValuesManager.getManager(project).getCachedValue(this) {

                  val newInstance = getUntrackedHelpSolutionInstance { instance, _ ->

                      instance?.let(::addObsoleteInstance)
                  }

                  // The replaced instance is only queued, not disposed, because wrappers handed
                  // out earlier may still reference it; disposal waits until its ref count reaches
                  // zero.
                  lastKnownInstance.getAndSet(newInstance)?.takeIf { it !== newInstance }?.let(::addObsoleteInstance)

                  // Bumping the tracker inside the provider makes the new value depend on a count
                  // taken after the bump, so it stays valid; the tracker changes before the result
                  // records its stamp.
                  modificationTracker.incModificationCount()

                  val psiMT = PsiModificationTracker.getInstance(project)

                  CachedValueProvider.Result.create(newInstance,
                      modificationTracker,
                      psiMT.forLanguages {

                          it.affectsSolution()
                      }
                  )
              }

              if (LOG.isDebugEnabled) {
                  LOG.debug("Got a solution from cache: $solution")
              }

              // The map is keyed by identity, so each cached HelpSolution gets exactly one shared
              // wrapper; every call adds one reference that a matching close must release.
              val entry = instanceMap.computeIfAbsent(solution) {

                  if (LOG.isDebugEnabled) {
                      LOG.debug("Adding $solution to known instances map")
                  }

                  RefCountedWrapperInstance(NebulaHelpSolutionWrapperImpl(it, this), AtomicInteger(0))
              }

              // The count goes up while still holding the service lock, so a concurrent release
              // cannot remove the entry between lookup and increment.
              entry.counter.incrementAndGet()
              entry.instance
          }
      }
  }

  /**
   * Signals that one of the existing wrappers produced by [HelpSolutionProvider.getHelpSolutionInstance] should be closed.
   * This method is thread-safe, but it may work too long if [HelpSolutionProvider] is recalculating its data.
   * If any unexpected exceptions are thrown here, it may mean that the usage of [HelpSolutionProvider] is unbalanced.
   */
  fun releaseHelpSolutionInstance(wrapper: NebulaHelpSolutionWrapper) {

      wrapper.close()
  }

  fun createNebulaSnapshot(productId: String, progressIndicator: ProgressIndicator, isForPreview: Boolean): NebulaSnapshot {

      return NebulaSnapshot(project, productId, progressIndicator, isForPreview, this)
  }

  @TestOnly
  @Synchronized
  fun forceReset() {

    // The cleared instance is queued like any replaced one and disposed once no wrapper uses it.
    lastKnownInstance.getAndSet(null)?.let(::addObsoleteInstance)
    modificationTracker.incModificationCount()
  }

  private fun isActiveInstance(instance: HelpSolution) = instance in instanceMap

  private fun addObsoleteInstance(instance: HelpSolution) {

      if (LOG.isDebugEnabled) {
          LOG.debug("Scheduling a HelpSolution instance disposal: $instance")
      }
    obsoleteInstanceQueueLock.withLock {
      obsoleteInstances.add(instance)
    }
  }

  private fun disposeObsoleteInstances(maxElementsToClear: Int = 20) {

    obsoleteInstanceQueueLock.withLock {

      val revisitList = arrayListOf<HelpSolution>()

      var processedElements = 0
      var disposedElements  = 0

      // At most twenty queued instances are examined per call, counting re-queued ones, which
      // bounds the time spent here before a solution is returned.
      while (processedElements < maxElementsToClear) {

        val element = obsoleteInstances.poll() ?: break

        // An instance still present in the map has open wrappers; it is put back into the queue
        // instead of disposed, and is retried on a later acquisition.
        if (isActiveInstance(element)) {
          revisitList.add(element)
        } else {

            if (LOG.isDebugEnabled) {
                LOG.debug("Disposing an obsolete instance: $element")
            }

          try {
            Disposer.dispose(element)
            disposedElements++
          } catch (exception: Exception) {
            // A failed disposal is logged and the element is dropped from the queue, so it is
            // never retried.
            LOG.error("Got an exception when disposing a HelpSolution, a memory leak is very probable", exception)
          }
        }
        processedElements++
      }

      // Re-queued instances are added after the loop so the same element is not polled twice
      // within one pass.
      obsoleteInstances.addAll(revisitList)

        if (LOG.isDebugEnabled) {
            LOG.debug("Disposed obsoleted instances: [$disposedElements / $processedElements]")
            LOG.debug("Queue size: ${obsoleteInstances.size}")
        }
    }
  }

  @Synchronized
  private fun doReleaseHelpSolutionInstance(wrapper: NebulaHelpSolutionWrapperImpl) {

      val key = wrapper.helpSolution
      val entry = instanceMap[key]

      entry?.let { e ->

          val newRefCounterValue = e.counter.decrementAndGet()

          // A negative count means close was called more often than the wrapper was acquired.
          if (newRefCounterValue < 0) {
              throw IllegalArgumentException("Invalid NebulaHelpSolutionWrapper wrapper state: ref count = $newRefCounterValue")
          }

          if (newRefCounterValue == 0) {
              // The entry is removed only when its count is still zero, and all of this happens
              // under the service lock shared with acquisition.
              instanceMap[key]?.let {
                  if (it.counter.get() == 0) {
                      if (LOG.isDebugEnabled) {
                          LOG.debug("Removing ${it.instance.helpSolution} from known instances map")
                      }
                      instanceMap.remove(key)
                  }
              }
          }
      }
  }

  @Synchronized
  override fun dispose() {

      // Only new acquisitions are refused afterwards; instances already queued or in use are not
      // disposed here.
      disposed.set(true)

      if (LOG.isDebugEnabled) {
          LOG.debug("Disposing CachingNebulaHelpSolutionService")
      }
  }

    /**
     * Forces the next acquisition to build a fresh solution.
     */
    fun incModificationTracker() {
        modificationTracker.incModificationCount()
    }

  private class NebulaHelpSolutionWrapperImpl(
      val helpSolution: HelpSolution,
      val service: HelpSolutionProvider
  ) : NebulaHelpSolutionWrapper {

    override fun findArticle(moduleName: String, fileName: String): Article? {

        return helpSolution.findArticle(moduleName, fileName)
    }

    override fun findArticle(file: VirtualFile): Article? {

        return readActionIfNeeded {

            file.findPsiFile(helpSolution.ideaProject)
                ?.let { helpSolution.findOrCreateArticleForFile(it) }

        }
    }

    override fun findArticleForPsiElement(element: PsiElement): Article? {

        val module = findModuleForPsiElement(element)
        val file = element.containingFile

        return if (module != null && file != null) findArticle(module.name, file.name) else null
    }

    override fun findModuleForPsiElement(element: PsiElement): HelpModule? {

        return helpSolution.fromPsiElement(element)
    }

    override fun findModuleByName(name: String): HelpModule? {

        return helpSolution.getHelpModuleByName(name)
    }

    override val solution: HelpSolution get() {

        return helpSolution
    }

    override val currentProduct: ProductProfile get() {

        return helpSolution.currentProduct ?:
               throw IllegalStateException("Invalid HelpSolution instance: no current product defined")
    }

    override fun setCurrentProduct(productId: String) {

        helpSolution.setCurrentProduct(productId)
    }

    override val currentModule: HelpModule get() {

        return helpSolution.currentProductModule ?:
               throw IllegalStateException("Invalid HelpSolution instance: no current module defined")
    }

    override val helpModules: List<HelpModule> get() {

        return helpSolution.helpModules
    }

    override fun close() {

        service.doReleaseHelpSolutionInstance(this)
    }

    override fun toString(): String {

        return "Wrapper($helpSolution)"
    }
  }

    private class NebulaHelpSolutionWrapperUntrackedImpl(
        val helpSolution: HelpSolution
    ) : NebulaHelpSolutionWrapper {

        override fun findArticle(moduleName: String, fileName: String): Article? {

            return helpSolution.findArticle(moduleName, fileName)
        }

        override fun findArticle(file: VirtualFile): Article? {

            return readActionIfNeeded {

                file.findPsiFile(helpSolution.ideaProject)
                    ?.let { helpSolution.findOrCreateArticleForFile(it) }
            }
        }

        override fun findArticleForPsiElement(element: PsiElement): Article? {

            val module = findModuleForPsiElement(element)
            val file = element.containingFile

            return if (module != null && file != null) findArticle(module.name, file.name) else null
        }

        override fun findModuleForPsiElement(element: PsiElement): HelpModule? {

            return helpSolution.fromPsiElement(element)
        }

        override fun findModuleByName(name: String): HelpModule? {

            return helpSolution.getHelpModuleByName(name)
        }

        override val solution: HelpSolution get() {

            return helpSolution
        }

        override val currentProduct: ProductProfile get() {

            return helpSolution.currentProduct ?:
            throw IllegalStateException("Invalid HelpSolution instance: no current product defined")
        }

        override fun setCurrentProduct(productId: String) {

            helpSolution.setCurrentProduct(productId)
        }

        override val currentModule: HelpModule get() {

            return helpSolution.currentProductModule ?:
            throw IllegalStateException("Invalid HelpSolution instance: no current module defined")
        }

        override val helpModules: List<HelpModule> get() {

            return helpSolution.helpModules
        }

        override fun close() {

            Disposer.dispose(helpSolution)
        }

        override fun toString(): String {

            return "UntrackedWrapper($helpSolution)"
        }
    }

  companion object {

      @JvmStatic
      fun getInstance(project: Project): HelpSolutionProvider {

          return project.getService(HelpSolutionProvider::class.java)
      }
  }
}

private val LOG by lazy { logger<HelpSolutionProvider>() }

/**
 * Runs the action with the project's help-solution wrapper as its argument and returns the
 * action's result.
 */
fun <R> Project.withNebula(action: (NebulaHelpSolutionWrapper) -> R): R =
  HelpSolutionProvider.getInstance(this).helpSolutionInstance.nonInlineUse(action)

/**
 * True for languages whose files can change the help solution: topics, OpenAPI specs, and files
 * that may be keymaps or property maps.
 */
private fun Language.affectsSolution(): Boolean =
  isWrsTopic || isOpenApi || mayBeWrsKeymap() || mayBeWrsPropmap()

/**
 * Without a current product there is nothing to add, so the solution is left as it is.
 */
private fun HelpSolution.addAllArticlesFromToc() {
  val product = currentProduct
  if (product == null) {
    return
  }
  for (toc in product.descendantElementsAsList.filterIsInstance<TocElement>()) {
    // TOC entries without a topic are skipped.
    toc.topic?.let { articleFromOrigin(toc, it) }
  }
}
