package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.config.product.TocElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the table of contents.
 */
public class Toc extends ModelTagElement {
  /**
   * Tag name of the TOC.
   */
  public static final String TOC = "toc";
  /**
   * Name of the attribute with the ID of the element to start from.
   */
  public static final String START_FROM = "start-from";
  /**
   * Name of the attribute with the TOC depth below the start element.
   */
  public static final String DEPTH = "depth";

  private NonNullNebulaLazy<@NotNull Integer> depth;
  private NullableNebulaLazy<@Nullable TocElement> tocElement;

  public Toc(@NotNull ModelRootOwner<?> owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    // The fields depend on the initialized superclass, so they are set after the super call and
    // computed lazily on first read.
    super.initializeCustomFieldsAndValidate();

    tocElement = new NullableNebulaLazy<>(() -> TocKt.getTocElement(this));
    depth = new NonNullNebulaLazy<>(() -> {
      var strDepth = getProperty(DEPTH);

      // A missing or blank depth silently means 1. A non-integer value reports MRK062 and also
      // falls back to 1, so the depth is never null.
      if (!StringUtil.isEmptyOrSpaces(strDepth)) {
        try {
          return Integer.parseInt(strDepth);
        } catch (NumberFormatException ex) {
          addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK062, this));
        }
      }

      return 1;
    });
  }

  /**
   * @return The {@code <toc-element>} associated with the {@code <toc>}.
   */
  public @Nullable TocElement getAssociatedTocElement() {
    return this.tocElement.getValue();
  }

  /**
   * @return The depth of the TOC.
   */
  public @Nullable Integer getDepth() {
    return depth.getValue();
  }
}
