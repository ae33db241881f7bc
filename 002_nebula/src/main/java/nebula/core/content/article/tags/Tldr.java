package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

import nebula.core.compiler.renderer.Renderer;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.RandomIdProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents TL;DR content.
 */
public class Tldr extends ModelTagElement {
  @NonNls
  public static final String TLDR = "tldr";

  public Tldr(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  /**
   * Get a list of microformat strings, wrapping inline elements in paragraphs.
   *
   * @param renderer The renderer to use for rendering the content.
   * @return The list of rendered microformat strings.
   *
   * @throws Exception If any error occurs during rendering.
   */
  public List<String> getMicroformatListWrappingInlineElements(@NotNull Renderer renderer) throws Exception {
    // IDs come from the solution-wide provider, so generated paragraph IDs are consistent across
    // the build.
    RandomIdProvider idProvider = this.getSolution().getRandomIdProvider();
    List<String> cureList = new ArrayList<>();

    for (ModelBaseElement child : this.getChildren()) {
      // Children that render to nothing or only whitespace are dropped. Output starting with "<"
      // is taken as already-wrapped markup and kept as is.
      var rendered = renderer.process(child).trim();
      if (rendered.isEmpty()) continue;

      if (rendered.startsWith("<")) {
        cureList.add(rendered);
      } else {
        // Bare inline output is wrapped in a paragraph with its own ID, so every list entry is a
        // block element.
        cureList.add("<p id=\"" + idProvider.provideIdFor(child) + "\">" + rendered + "</p>");
      }
    }

    return cureList;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTldr(this);
  }
}
