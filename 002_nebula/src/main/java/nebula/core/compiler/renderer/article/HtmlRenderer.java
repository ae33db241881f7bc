/*
 * Sets up the HTML output renderer by registering, in its constructor, the collectors that gather
 * images, titles, section pages, search data, resources and dependencies while elements are
 * rendered. The two flat XML collectors are added only when the start options ask for a flat XML
 * build. The options are kept and returned to callers through getStartStopOptions.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.writerside.nebula.rendering.collectors.SearchCollector;
import com.intellij.writerside.nebula.services.article.DependenciesCollector;

import nebula.core.compiler.GenerationInput;
import nebula.core.compiler.ProblemHolder;
import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.startingPage.section.SectionPageCollector;
import nebula.core.config.product.ProductProfile;
import nebula.util.startup.StarterStopper;

import org.jetbrains.annotations.NotNull;

public class HtmlRenderer extends AbstractRenderer {

  /**
   * System property names used to override the built-on timestamp and the build number.
   */
  public static final String SYSTEM_PROPERTY_OVERRIDE_BUILT_ON_TIMESTAMP= "VelocityBasedRenderer.override.builton.timestamp";
  public static final String SYSTEM_PROPERTY_OVERRIDE_BUILD_NUMBER = "VelocityBasedRenderer.override.build.number";
  public static final String SPECIAL_VALUE_OVERRIDE_BUILD_NUMBER_NULL = "<null>";
  private final StarterStopper.@NotNull StartStopOptions startStopOptions;

  public HtmlRenderer(@NotNull ProductProfile productProfile, @NotNull GenerationInput input, StarterStopper.@NotNull StartStopOptions options) {
    // The problem holder is built from the same options and profile before the options are stored.
    super(productProfile, input, ProblemHolder.forStartStopOptions(options, productProfile));
    startStopOptions = options;
    addCollector(new ImagesCollector(this));
    addCollector(new TitlesCollector(this));
    addCollector(new SectionPageCollector(this));
    addCollector(new SearchCollector(this));
    addCollector(new ResourcesCollector(this));
    addCollector(new DependenciesCollector(this));

    // The flat XML collectors are added only in flat XML export mode, so in a normal build that
    // data is never gathered.
    if (options.buildFlatXml()) { // Flat XML export mode:
      addCollector(new FlatXmlCollector(this));
      addCollector(new FlatXmlExternalContentCollector(this));
    }
  }

  @Override
  public StarterStopper.@NotNull StartStopOptions getStartStopOptions() {
    return startStopOptions;
  }
}
