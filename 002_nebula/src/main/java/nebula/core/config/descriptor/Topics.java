package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry in descriptor
 * <br>
 * XML node of the following structure may exist:
 * <pre>
 *   &lt;topics src = "topics"/&gt;
 * </pre>
 * If missing, its assumed the default value is the {@link #DEFAULT} folder.
 */
public class Topics extends SourceDescriptor {

	/**
	 * Tag name of this entry; matches the key registered for it in the descriptor's element map.
	 */
	@NonNls
	public static final String TOPICS = "topics";
    /**
     * Folder name used as src when the tag has neither src nor dir; it happens to equal the tag
     * name.
     */
    public static final String DEFAULT = "topics";

    public Topics(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        // Passes DEFAULT so getSrc falls back to "topics" rather than null.
        super(owner, parent, product, baseElement, DEFAULT);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTopics(this);
    }
}
