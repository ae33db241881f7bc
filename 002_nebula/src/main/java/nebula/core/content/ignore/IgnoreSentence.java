/*
 * Models the sentence tag of the ignore-caps model; IgnoreForMode.getSentenceList gathers the text
 * of its child elements together with those of any all tag. Visits dispatch to visitIgnoreSentence
 * for ignore-caps visitors.
 */
package nebula.core.content.ignore;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for &lt;sentence&gt; element of the ignore caps model
 */
public class IgnoreSentence extends ModelTagElement {
    @NonNls
    public static final String TAG_SENTENCE = "sentence";

    public IgnoreSentence(@NotNull ModelRootOwner owner,
                          @Nullable ModelTagElement parent,
                          @Nullable String product,
                          @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Any visitor that is not an ignore-caps visitor falls back to visitTagElement.
        if(visitor instanceof IgnoreCapsModelOwner.IgnoreCapsModelVisitor visitorImpl) {
            visitorImpl.visitIgnoreSentence(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }
}
