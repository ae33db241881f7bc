/*
 * Runs a product compile on a pooled thread to gather API reference records, then turns them into
 * an id-to-URL map. It serialises that map as JSON and returns it through a future, wrapped with
 * the given disposable. Progress goes to the callback at fixed fractions 0.2, 0.6, 0.8 and 1.0.
 * Any throwable completes the future exceptionally rather than escaping the pooled thread.
 */
package com.intellij.writerside.nebula.apidoc.collectors

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.CompletableFuture
import nebula.core.compiler.ProductCompiler
import nebula.core.compiler.compileObjectDigest
import nebula.core.config.product.ProductProfile
import nebula.project.webapp.DisposableValue
import nebula.project.webapp.createStarterStopper
import nebula.util.readActionIfNeeded
import nebula.util.i18n.NebulaBundle
import nebula.util.startup.StarterStopper

class ApiDigestCollector(
  private val reportProgress: (Double, String) -> Unit,
  private val product: ProductProfile,
  private val disposable: Disposable,
) {
  /**
   * Returns at once; the future is completed later from the pooled thread, so callers must chain
   * on it or wait.
   */
  fun collect(): CompletableFuture<DisposableValue<String>> {
    val future = CompletableFuture<DisposableValue<String>>()
    val application = ApplicationManager.getApplication()
    application.executeOnPooledThread {
      try {
      reportProgress(0.2, NebulaBundle.message("ApiDoc.digest.collection.progress.manager.2"))

      val options = StarterStopper.createOptionsBuilder().build()
      val starterStopper = createStarterStopper(future, options)
      val compiler = readActionIfNeeded { ProductCompiler(starterStopper, product, true) }
      reportProgress(0.6, NebulaBundle.message("ApiDoc.digest.collection.progress.manager.6"))

      val records = compiler.compileObjectDigest(::ApiDocSchemaReferenceCollector)
      // If two records share an id, associate keeps the later record's URL, so each id maps to
      // exactly one URL.
      val destination = records.associate {
        it.id to it.url
      }

      val data = destination.toJson()
      reportProgress(0.8, NebulaBundle.message("ApiDoc.digest.collection.progress.manager.8"))
      // The future is completed before the final 1.0 progress report, so a consumer can hold the
      // result before progress reaches 1.0.
      future.complete(DisposableValue(disposable, data))
      reportProgress(1.0, NebulaBundle.message("ApiDoc.digest.collection.progress.manager.1"))
      } catch (e: Throwable) {
        future.completeExceptionally(e)
      }
    }
    return future
  }

  companion object {
    const val API_OBJECT_DIGEST: String = "api-object-digest.json"

    /**
     * For example, a map with the single entry "Pet#1" to "pets.html" becomes a JSON object with
     * that one key.
     */
    private fun <K, V> Map<K, V>.toJson(): String {
      return ProductCompiler.createPreparedGson().toJson(this)
    }
  }
}
