/*
 * Renders model elements for PDF output by looking up a template by each element's tag name and
 * running it against this renderer. While templates run they can add CSS styles and import strings
 * to two concurrent sets, which callers read back through the getters. The constructor registers
 * the PDF collector, seeds the styles with the root CSS, and resolves the keyboard layout named in
 * the PDF build options from the product keymap.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemHolder;
import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.templates.PdfCss;
import nebula.core.compiler.renderer.templates.PdfTemplateRegistry;
import nebula.core.compiler.renderer.templates.RootCss;
import nebula.core.compiler.renderer.templates.Template;
import nebula.core.config.product.ProductProfile;
import nebula.core.model.ModelBaseElement;
import nebula.core.project.HelpSolution;
import nebula.util.PdfLoggerKt;
import nebula.util.Utils;
import nebula.util.startup.StarterStopper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PdfRenderer extends AbstractRenderer {
  private final StarterStopper.@NotNull StartStopOptions startStopOptions;

  private final @Nullable ILayout layout;
  private final @NotNull PdfTemplateRegistry pdfTemplateRegistry = new PdfTemplateRegistry();
  /**
   * Concurrent key sets allow adds from several threads and drop duplicates by equals.
   */
  private final @NotNull Set<PdfCss> styles = ConcurrentHashMap.newKeySet();
  private final @NotNull Set<String> imports = ConcurrentHashMap.newKeySet();

  public @Nullable ILayout getLayout() {
    return layout;
  }

  public PdfRenderer(
    @NotNull HelpSolution solution,
    @NotNull ProductProfile productProfile,
    @NotNull GenerationInput input,
    StarterStopper.@NotNull StartStopOptions options) {
    super(productProfile, input, ProblemHolder.forStartStopOptions(options, productProfile));
    // The root stylesheet is added first, so the style set is never empty.
    addCssStyle(RootCss.INSTANCE);
    addCollector(new PdfCollector(this));
    startStopOptions = options;
    // Without a product keymap there is nothing to look up, and layout stays null.
    IKeymapModel keymap = Utils.readActionIfNeeded((Computable<IKeymapModel>)productProfile::getProductKeymap);
    if (keymap != null) {
      // The layout is looked up by the name found in the PDF build options created for the
      // profile's help module.
      layout = Utils.readActionIfNeeded(
        (Computable<ILayout>)() -> keymap.getLayoutByName(
          productProfile, options.pdfBuildOptions().createOptions(productProfile.getHelpModule()).getLayout()));
    }
    else {
      layout = null;
    }
  }

  @Override
  public @NotNull <T extends ModelBaseElement<?>> String process(@NotNull T tModelBaseElement) throws Exception {
    // All processing goes through the template lookup; no other rendering path is used for PDF.
    return renderForPdf(tModelBaseElement);
  }

  protected final @NotNull <T extends ModelBaseElement<?>> String renderForPdf(T modelElement) {
    // Templates are keyed by tag name, so every element with the same name is rendered the same
    // way.
    Template<T> template = pdfTemplateRegistry.getTemplate(modelElement.getElementName());
    if (template != null) {
      // A template that returns null gives an empty string instead.
      return StringUtil.notNullize(template.render(this, modelElement));
    }
    else {

      // An element with no template is logged together with the registry and renders as an empty
      // string, so it leaves no output instead of failing the build.
      PdfLoggerKt.logPdf("PdfRenderer: PDF template not found for " + modelElement.getElementName() + " "+
                   pdfTemplateRegistry
                   );
    }
    return "";
  }

  @Override
  public StarterStopper.@NotNull StartStopOptions getStartStopOptions() {
    return startStopOptions;
  }

  public void addCssStyle(@NotNull PdfCss style) {
    styles.add(style);
  }

  public void addImport(String import_) {
    imports.add(import_);
  }

  public Set<PdfCss> getStyles() {
    // Returns the live set itself, so styles added later are visible through it.
    return styles;
  }

  public Set<String> getImports() {
    return imports;
  }
}
