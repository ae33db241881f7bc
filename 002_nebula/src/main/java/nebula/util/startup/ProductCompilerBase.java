/*
 * Base class for product compilers that holds the invoking starter, the product profile and a
 * preview flag. The one-argument compile builds a build printer over the invoker's configured
 * output stream and passes it to the subclass's two-argument compile, which returns the results as
 * a future. Subclasses implement only the two-argument form.
 */
package nebula.util.startup;

import java.util.concurrent.CompletableFuture;

import nebula.core.compiler.BuildPrinter;
import nebula.core.compiler.OutputBuilderPrinter;
import nebula.core.compiler.WritersideBuildPrinter;
import nebula.core.compiler.report.BaseCompilationResults;
import nebula.core.config.product.ProductProfile;

import org.jetbrains.annotations.NotNull;

public abstract class ProductCompilerBase<R extends BaseCompilationResults> {
  protected final @NotNull StarterStopper invokedBy;
  protected final @NotNull ProductProfile product;
  protected final boolean isForPreview;

  public ProductCompilerBase(@NotNull StarterStopper invokedBy, @NotNull ProductProfile product) {
    // Compilers built with this constructor are never in preview mode.
    this(invokedBy, product, false);
  }

  public ProductCompilerBase(@NotNull StarterStopper invokedBy, @NotNull ProductProfile product, boolean isForPreview) {
    this.invokedBy = invokedBy;
    this.product = product;
    this.isForPreview = isForPreview;
  }

  public final @NotNull StarterStopper getInvocator() {
    return this.invokedBy;
  }

  public final CompletableFuture<R> compile(@NotNull String targetPath) throws Throwable{
    // The stream comes from getOptions().getOutputStream(), which in StartStopOptionsImpl falls
    // back to System.out, so this works even when no stream was configured.
    BuildPrinter printer = new WritersideBuildPrinter(new OutputBuilderPrinter(invokedBy.getOptions().getOutputStream()));
    return compile(targetPath, printer);
  };

  /**
   * Subclasses do the actual compilation here and may complete the future asynchronously.
   */
  public abstract CompletableFuture<R> compile(@NotNull String targetRootPath, @NotNull BuildPrinter pdfBuildPrinter) throws Throwable;
}
