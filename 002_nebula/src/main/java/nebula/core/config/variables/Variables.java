/*
 * Wraps one vars tag and turns each descendant var tag into a global interpolation variable, keyed
 * by its name attribute. The value is chosen in order of precedence. A non-empty value attribute
 * comes first, then the first value subtag whose instance filter intersects this element's product
 * filter. After that come a default attribute, a default subtag, and last the var's own text.
 */
package nebula.core.config.variables;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.util.StringUtilsKt;
import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single `vars` element, providing its `var` declarations as interpolation variables.
 */

public class Variables extends ModelTagElement {
    @NonNls public static final String VARS = "vars";

    public Variables(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @SuppressWarnings("unused")
    public Map<String, ModelRootOwner.InterpolationVariable> getVariables() {
        // When two var tags share a name, the merge function keeps the first one met in descendant
        // order, so later duplicates are dropped without notice.
        return this
            .getDescendantElementsByName("var")
            .stream()
            .collect(Collectors.toMap(
                (ModelTagElement mElement) -> mElement.getBaseElement().getAttributeValue("name"),
                (ModelTagElement mElement) -> {
                    XmlTag var = mElement.getBaseElement();

                    final String defaultValue;

                    String valueProperty = var.getAttributeValue("value");

                    // An empty value attribute counts as absent and falls through to the subtag
                    // lookup. A non-empty one is HTML-unescaped, which is the only branch that
                    // unescapes.
                    if (StringUtil.isNotEmpty(valueProperty)) {
                        defaultValue = StringUtilsKt.unescapeHtml(valueProperty);
                    } else {
                        XmlTag[] values = var.findSubTags("value");

                        TokenFilterAliasContext aliasContext = getModule().getAliasContext();
                        // The element's own product string is turned into a filter through the
                        // module's alias context, so aliases resolve the same way on both sides of
                        // the intersection.
                        TokenFilter thisFilter = TokenFilter.from(this.product, aliasContext);

                        // the first value whose instance filter matches this element's product wins
                        XmlTag valueElement = ContainerUtil.find(
                            values,
                            t -> TokenFilter.from(t.getAttributeValue("instance"), aliasContext).intersects(thisFilter)
                        );

                        if (valueElement != null) {
                            defaultValue = valueElement.getValue().getText();
                        } else {
                            // The default attribute is used as written, even when empty, unlike
                            // the value attribute above.
                            String def = var.getAttributeValue("default");

                            if (def != null) {
                                defaultValue = def;
                            } else {
                                XmlTag defTag = var.findFirstSubTag("default");
                                if (defTag != null) {
                                    defaultValue = defTag.getValue().getText();
                                } else {
                                    // Last resort: the var's text pieces are joined and stripped,
                                    // so a var whose body is " abc " yields "abc", and an empty
                                    // body yields "".
                                    defaultValue = Arrays.stream(var.getValue().getTextElements())
                                        .map(XmlText::getText)
                                        .collect(Collectors.joining())
                                        .strip();
                                }
                            }
                        }
                    }

                    // Every variable gets GLOBAL scope and the same true flag, whichever branch
                    // supplied its value.
                    return new ModelRootOwner.InterpolationVariable(
                        var.getAttributeValue("name"),
                        defaultValue,
                        ModelRootOwner.InterpolationVariable.Scope.GLOBAL,
                        true
                    );
                },
                (first, duplicate) -> first
            ));
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Double dispatch: visitors receive a typed visitVariables callback for this element.
        visitor.visitVariables(this);
    }
}
