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
 * <pre>
 * src        - relative path to storage directory. optional, default value "codeSnippets".
 * web-path   - web publication path.
 * </pre>
 */
public class Snippets extends SourceDescriptor {

	/**
	 * Folder name used as src when the tag has neither src nor dir set.
	 */
	@NonNls
	public static final String DEFAULT = "codeSnippets";

	/**
	 * Tag name of this entry; matches the key registered for it in the descriptor's element map.
	 */
	@NonNls
	public static final String SNIPPETS = "snippets";


    public Snippets(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        // Passes DEFAULT so getSrc falls back to "codeSnippets" rather than null.
        super(owner, parent, product, baseElement, DEFAULT);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitSnippets(this);
    }

}
