/*
 * Models a show-structure element that controls which element names a table of contents collects
 * and how deep it goes. initializeCustomFieldsAndValidate builds both settings as lazy values.
 * getDepth and getNamesForToc resolve them and add validation errors on first resolution.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Optional;
import java.util.Set;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowStructure extends ModelTagElement {
    public static final @NonNls String SHOW_STRUCTURE = "show-structure";
    public static final @NonNls String NONE = "none";
    public static final @NonNls String FOR = "for";
    public static final @NonNls String DEPTH = "depth";
    /**
     * The only names accepted in the for attribute. "none" is included so that it passes
     * validation and then overrides every other name.
     */
    public static final Set<String> POSSIBLE_NAMES_FOR_TOC = Set.of(
            "chapter",
            "procedure",
            "def",
            "tab",
            ShowStructure.NONE
    );

    private NonNullNebulaLazy<@NotNull Set<String>> namesForToc;
    private NonNullNebulaLazy<@NotNull Integer> depth;

    public ShowStructure(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        // An absent or blank depth means unlimited, stored as Integer.MAX_VALUE. A number above 3
        // records TOC003 but is still returned; for example, depth 5 gives 5. Zero or negative
        // numbers pass without an error. Non-numeric text records TOC013 and falls through to
        // MAX_VALUE.
        depth = new NonNullNebulaLazy<>(() -> {
            String strDepth = getProperty(DEPTH);
            if (!StringUtil.isEmptyOrSpaces(strDepth)) {
                try {
                    int ownDepth = Integer.parseInt(strDepth);
                    if (ownDepth > 3) {
                        addError(RuntimeProblem.fromTemplate(
                                ProblemId.TableOfContents.TOC003,
                                this
                        ));
                    }
                    return ownDepth;
                } catch (NumberFormatException e) {
                    addError(RuntimeProblem.fromTemplate(
                            ProblemId.TableOfContents.TOC013,
                            this
                    ));
                }
            }
            return Integer.MAX_VALUE;
        });

        // Without a for attribute, the topic's default names apply. Otherwise the attribute is
        // split into names. Each unknown name records its own TOC017 but stays in the set. If
        // "none" appears, the result collapses to just {none}; for example, "chapter" and "none"
        // together give {none}.
        namesForToc = new NonNullNebulaLazy<>(() ->
                Optional.ofNullable(getProperty(FOR))
                        .map(s -> {
                            Set<String> values = Utils.splitToNameSet(s, Utils.LIST_SEPARATOR_DEFAULT);
                            values.forEach(v -> {
                                if (!POSSIBLE_NAMES_FOR_TOC.contains(v)) {
                                    addError(RuntimeProblem.fromTemplate(
                                            ProblemId.TableOfContents.TOC017,
                                            this
                                    ));
                                }
                            });
                            return values.contains(NONE)
                                    ? Set.of(NONE)
                                    : values;
                        })
                        .orElse(Topic.DEFAULT_ITEMS_FOR_TOC)
        );
    }

    public int getDepth() {
        return depth.getValue();
    }

    public @NotNull Set<String> getNamesForToc() {
        return namesForToc.getValue();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitShowStructure(this);
    }
}
