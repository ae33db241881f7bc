package nebula.project.webapp

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CompletableFuture

/**
 * Contains data of type [T] associated with [Disposable] intended to control lifetime of the data.
 */
class DisposableValue<T>(val disposable: Disposable, val data: T) : Disposable {

  override fun dispose() {
    // This disposes the shared disposable, not this wrapper, so every value produced by map loses
    // its lifetime too.
    Disposer.dispose(disposable)
  }

  /**
   * Creates new [DisposableValue] from this object's data by applying given function.
   *
   * The new value shares the same [Disposable] as this one.
   */
  fun<U> map(mapper: (T) -> U) : DisposableValue<U> {
    // No new disposable is made here; disposing either the old or the new value ends both.
    return DisposableValue(disposable, mapper(data))
  }

  companion object {

    /**
     * Creates [DisposableValue] with new disposable.
     * The new disposable is not registered with any parent.
     */
    @JvmStatic
    fun <T> wrapData(value: T) : DisposableValue<T> {
      // Without a parent, this disposable is released only when someone disposes the returned
      // value.
      val disposable = Disposer.newDisposable()
      return DisposableValue(disposable, value)
    }

    /**
     * Creates a completed [CompletableFuture] wrapping data of type [T],
     * creating internally a new disposable and associating it with the data.
     */
    @JvmStatic
    fun <T> promiseData(value: T) : CompletableFuture<DisposableValue<T>> {
      return CompletableFuture.completedFuture(wrapData(value))
    }
  }
}
