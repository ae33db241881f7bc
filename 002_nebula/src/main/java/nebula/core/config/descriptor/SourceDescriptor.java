package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base descriptor for objects requiring to have defined and configurable source directory (filesystem path).
 * <p>
 * Example of descriptor XML entry with configuration possibility of the <code>defaultValue</code>:
 * <pre>
 *   &lt;images src="images" /&gt;
 * </pre>
 */
public abstract class SourceDescriptor extends ModelTagElement {

    /**
     * Fallback path for subclasses, returned when neither src nor dir is present.
     */
    private final String defaultValue;

    public SourceDescriptor(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement, @NotNull String defaultValue) {
        super(owner, parent, product, baseElement);
        this.defaultValue = defaultValue;
    }


    /**
     * Returns source descriptor's path option (<code>src</code> or <code>dir</code>) if resolvable, otherwise it is replaced by
     * the entity's {@link #defaultValue}.
     *
     * @return source descriptor's path
     */
    @Nullable
    public String getSrc() {
        // Precedence is src, then dir, then the default: with only dir="docs" the result is
        // "docs", with neither it is the default value.
        return getProperty("src", getProperty("dir", defaultValue));
    }


    /**
     * Gets 'web-path' property of the source descriptor entity.
     *
     * @return value of the <code>web-path</code> property, or <i>null</i> if not set
     */
    @Nullable
    public String getWebPublicationPath() {
        // No default applies here, unlike getSrc.
        return getProperty("web-path");
    }



    @Override
    public void accept(ModelVisitor visitor) {
        // Subclasses override this to dispatch to their own visit method.
        visitor.visitSourceDescriptor(this);
    }
}
