/*
 * Represents one XML text node of the model as an inline element and turns its raw text into
 * output text. First, the blocks that splitBlocks returns as SplitBlock (split on CDATA markers)
 * are HTML-escaped. Next, the text goes through interpolateString for the given variable scope.
 * Last, emojis are replaced unless the parent is Code or CodeBlock. getTextContent applies
 * capitalization on top of that result, and interpolation errors go to the nearest content parent
 * unless the parent is a CodeBlock.
 */
package nebula.core.model;

import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.psi.xml.XmlText;
import com.intellij.writerside.nebula.text.SplitBlock;
import com.intellij.writerside.nebula.text.TextUtilsKt;

import java.util.stream.Collectors;

import nebula.core.compiler.renderer.templates.HtmlExtensionKt;
import nebula.core.content.article.tags.Code;
import nebula.core.content.article.tags.CodeBlock;
import nebula.core.problems.MayBeProblem;
import nebula.util.CapsUtils;
import nebula.util.CapsUtilsKt;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTextElement extends ModelBaseXmlElement<XmlText> implements ModelTextRepresentation {

    @NonNls
    public static final @NotNull String MODEL_TEXT_ELEMENT = "MODEL_TEXT_ELEMENT";

    @Override
    public boolean isInlineElement() {
        return true;
    }

    ModelTextElement(@NotNull ModelTagElement parent, @Nullable String product, @NotNull XmlText baseElement) {
        super(parent.owner, parent, product, baseElement);
    }

    @Override
    public @NotNull String getTextContent(ModelRootOwner.InterpolationVariable.Scope useVarScope, CapsUtils.@NotNull CapsModifier capsModifier) {
        // Capitalization runs after interpolation, so it also applies to substituted variable
        // values.
        String result = getInterpolatedText(useVarScope);
        result = CapsUtilsKt.capitalize(capsModifier, result, this);
        return result;
    }

    @Override
    public @NotNull String getElementName() {
        return MODEL_TEXT_ELEMENT;
    }

    public @NotNull MayBeProblem<String> mayBeInterpolatedText(ModelRootOwner.InterpolationVariable.Scope varScope) {
        var result = escapeEntitiesInCdata();
        return interpolateString(result, null, varScope);
    }

    @Override
    public @NotNull String getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope varScope) {
        MayBeProblem<String> stringMayBeProblem = mayBeInterpolatedText(varScope);
        // errors inside code blocks are not reported
        String interpolated = parent instanceof CodeBlock ? stringMayBeProblem.getResult() : stringMayBeProblem.unwrapErrors(error -> {
            // Errors are attached to the content parent rather than to this text node; when there
            // is no content parent they are dropped.
            ModelTagElement elementForError = getContentParent();
            if (elementForError != null) {
                elementForError.addError(error);
            }
        });
        // Either branch may yield null, so null becomes an empty string to keep the @NotNull
        // contract of this method.
        interpolated = StringUtilRt.notNullize(interpolated);
        // Text inside Code or CodeBlock skips emoji replacement so code samples keep their
        // characters as written.
        if (!(parent instanceof CodeBlock) && !(parent instanceof Code)) {
            return interpolateEmojis(interpolated);
        }
        return interpolated;
    }

    private static @NotNull String interpolateEmojis(@NotNull String text) {
        return HtmlExtensionKt.replaceEmojiByUnicode(text);
    }

    @Override
    public @NotNull String getRawTextContent() {
        return getBaseElement().getText();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTextElement(this);
    }

    public @NotNull String escapeEntitiesInCdata() {
        var raw = getRawTextContent();
        String result = TextUtilsKt.splitBlocks(
                raw,
                "<![CDATA[",
                "]]>"
        ).stream().map(cdata -> {
            // Blocks produced as SplitBlock are HTML4-escaped, for example "a<b" becomes "a&lt;b";
            // other blocks pass through unchanged, and the empty-separator join keeps their order.
            if (cdata instanceof SplitBlock) {
                return StringEscapeUtils.escapeHtml4(cdata.toString());
            } else {
                return cdata;
            }
        }).collect(Collectors.joining(""));
        return result;
    }
}
