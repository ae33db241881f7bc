/*
 * Represents a web-file-name tag as a model element whose name is its own text, computed lazily
 * after initializeCustomFieldsAndValidate has run. When the text is empty, the tag records a
 * problem instead of a name.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebFileName extends ModelTagElement {
    @NonNls
    public static final String WEB_FILE_NAME = "web-file-name";

    public WebFileName(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        // Uses the element's text after recursive interpolation, without capitalisation. Text that
        // is only whitespace counts as missing.
        name = new NullableNebulaLazy<>(() -> {
            var ownText = ModelTextContentKt.interpolateRecursivelyNoCaps(this);
            var hasOwnText = !StringUtil.isEmptyOrSpaces(ownText);
            if (hasOwnText) {
                return ownText;
            }
            // Reports MRK052 and leaves the name null, so any code that reads name must handle
            // null.
            addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK052, this));
            return null;
        });
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitWebFileName(this);
    }

    /**
     * Stays null until initializeCustomFieldsAndValidate assigns it. It is protected, so
     * subclasses can read or replace the lazy.
     */
    protected NullableNebulaLazy<@Nullable String> name;
}
