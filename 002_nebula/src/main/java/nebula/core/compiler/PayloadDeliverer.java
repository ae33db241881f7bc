/*
 * Writes named byte payloads into an output directory, then hands result delivery to the coroutine
 * support. If any write fails, a flag is set, and scheduling then exits with status -1 instead of
 * delivering. The constructor wraps the given StarterStopper so that a nonzero exit also completes
 * the shared promise exceptionally. ThrowableProcessor runs actions and passes throwables of
 * configured types to a consumer; it wraps all others in DeliveryException.
 */
package nebula.core.compiler;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ThrowableRunnable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import nebula.util.startup.StarterStopper;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnstableApiUsage", "overloads"})
public class PayloadDeliverer {
  @NonNls
  private static final Logger LOG = Logger.getInstance(PayloadDeliverer.class);
  @NotNull
  private final StarterStopper invocator;
  private final String outputDirectoryPath;
  private final DeliveryFinalizer finalizer;
  private boolean hasErrors = false;
  private final CompletableFuture<Boolean> promise;

  public PayloadDeliverer(@NotNull StarterStopper invocator,
                          @NotNull String outputDirectoryPath,
                          @NotNull DeliveryFinalizer finalizer,
                          CompletableFuture<Boolean> promise) {
    // The wrapper keeps getOptions as is, but hooks exits so the promise reflects failure before
    // the real exit runs.
    this.invocator = new StarterStopper() {
      @Override
      public StartStopOptions getOptions() {
        return invocator.getOptions();
      }

      @Override
      public void closeProjectAndExit(int status) {
        if (status != 0) {
          // Only a nonzero status fails the promise here; an exit with status 0 leaves the promise
          // for other code to complete.
          promise.completeExceptionally(new Exception("Exit requested, status: " + status));
        }
        invocator.closeProjectAndExit(status);
      }
    };
    this.outputDirectoryPath = outputDirectoryPath;
    this.finalizer = finalizer;
    this.promise = promise;
  }

  private void writePayload(@NotNull PayloadDescriptor what) {
    try {
      // The target is outputDirectoryPath joined with the payload name, and Files.write with
      // default options creates or truncates it.
      Files.write(Paths.get(outputDirectoryPath, what.name), what.payload);
    } catch (IOException e) {
      // here it makes sense to stop compiler and halt the application
      hasErrors = true;
      // The message goes to the stream in the launcher options, not to LOG, so it reaches the same
      // output as other launcher messages.
      invocator.getOptions().getOutputStream()
          .println("Cannot write \"" + what.name + "\" to \"" + outputDirectoryPath + "\":" + e.getMessage());
    }
  }

  public void closeProjectAndExitWithFailedStatus() {
    // This goes through the wrapper, so the promise fails with status -1 before the delegate
    // exits.
    this.invocator.closeProjectAndExit(-1);
  }

  public void scheduleCompilationResultsDelivery() {
    // The flag is set by any earlier failed writePayload call, so all writes must happen before
    // this call for a failure to stop delivery.
    if (hasErrors) {
      closeProjectAndExitWithFailedStatus();
      return;
    }
    // first, deliver all results, then exit
    synchronized (this.finalizer) {
      // Locking on the finalizer orders this scheduling against other code that synchronizes on
      // the same finalizer object.
      ProductCompilerCoroutineSupport.getInstance()
          .scheduleCompilationResultsDelivery(this.finalizer, this.promise, this.invocator);
    }
  }

  public void writePayload(@NotNull String name, byte @NotNull [] payload) {
    writePayload(new PayloadDescriptor(name, payload));
  }

  private static class PayloadDescriptor {
    final String name;
    final byte[] payload;

    private PayloadDescriptor(@NotNull String name, byte @NotNull [] payload) {
      this.name = name;
      this.payload = payload;
    }
  }

  public static class ThrowableProcessor {
    private final Set<Class<? extends Throwable>> typesToConsume;
    private final BiConsumer<String, Throwable> defaultConsumer;

    public ThrowableProcessor(BiConsumer<String, Throwable> defaultConsumer, Set<Class<? extends Throwable>> typesToConsume) {
      this.typesToConsume = typesToConsume;
      this.defaultConsumer = defaultConsumer;
    }

    public void runAndConsume(@NotNull ThrowableRunnable<Throwable> runner,
                              @NotNull String location,
                              @NotNull BiConsumer<String, Throwable> consumer) throws DeliveryException {
      try {
        runner.run();
      } catch (Throwable e) {
        // isInstance also matches subclasses, so a configured IOException catches
        // FileNotFoundException too; an empty set makes orElse yield false, and every throwable is
        // then rethrown wrapped.
        if (typesToConsume.stream().map(throwableClass -> throwableClass.isInstance(e)).reduce(Boolean::logicalOr).orElse(false)) {
          consumer.accept(location, e);
        } else {
          // Errors and other unchecked throwables are wrapped here as well, so callers only see
          // DeliveryException.
          throw new DeliveryException(e);
        }
      }
    }

    public void runAndConsume(@NotNull ThrowableRunnable<Throwable> runner,
                              @NotNull String location) throws DeliveryException {
      // Falls back to the consumer given at construction for throwables of consumed types.
      runAndConsume(runner, location, defaultConsumer);
    }
  }

  public static class DeliveryException extends Exception {
    public DeliveryException(Throwable e) {
      super(e);
    }
  }
}
