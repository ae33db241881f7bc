/*
 * Models an ignore-for-mode tag and turns its children into string lists for four capitalization
 * cases. Each list merges the entries under any all tag with the entries under the tag for that
 * case, so one all entry is shared by every list.
 */
package nebula.core.content.ignore;

import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.stream.Stream;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * &lt;ignore-for-mode&gt; element of the ignore caps model
 */
public class IgnoreForMode extends ModelTagElement {
    @NonNls
    public static final String TAG_IGNORE_FOR_MODE = "ignore-for-mode";

    public IgnoreForMode(@NotNull ModelRootOwner owner,
                         @Nullable ModelTagElement parent,
                         @Nullable String product,
                         @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Takes the child elements of each matching child, all tags first and then rClass tags, and
     * maps each to its text with interpolateRecursivelyNoCaps. Example: an all holding entries A
     * and B plus a title holding C gives [A, B, C] for getTitleList. The list from toList is
     * unmodifiable and is empty when neither tag is present.
     */
    protected <T, R extends ModelTagElement> List<String> getList(@NotNull Class<R> rClass) {
        return Stream.concat(
            getChildren(IgnoreAll.class).stream(),
            getChildren(rClass).stream())
                .flatMap(e -> e.getChildElementsAsList().stream())
                .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
                .toList();
    }

    public @NotNull List<String> getSentenceList() {
        return getList(IgnoreSentence.class);
    }

    public @NotNull List<String> getTitleList() {
        return getList(IgnoreTitle.class);
    }

    public @NotNull List<String> getUpperList() {
        return getList(IgnoreUpper.class);
    }

    public @NotNull List<String> getLowerList() {
        return getList(IgnoreLower.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Ignore-caps visitors get visitIgnoreForMode; any other visitor treats this as a plain
        // tag.
        if(visitor instanceof IgnoreCapsModelOwner.IgnoreCapsModelVisitor visitorImpl) {
            visitorImpl.visitIgnoreForMode(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }
}
