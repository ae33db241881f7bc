/*
 * Represents a web-summary tag by reusing all Summary behaviour and changing only the visitor
 * dispatch, so visitors can treat web summaries separately from plain summaries.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebSummary extends Summary {
    @NonNls
    public static final String WEB_SUMMARY = "web-summary";

    public WebSummary(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Overrides the inherited dispatch so that visitWebSummary is called instead of the Summary
     * callback.
     */
    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitWebSummary(this);
    }
}
