/*
 * Model element for the path tag: it is an inline text container with verbatim content, implements
 * TermHolder, and dispatches to the visitor's path callback. Because it is inline, a path inside a
 * paragraph always passes the paragraph's MRK057 rule.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code <path>}
 */
public class Path extends ModelTagElement implements TermHolder {
  @NonNls
  public static final String PATH = "path";

  public Path(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  @Override
  public boolean isVerbatim() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitPath(this);
  }
}
