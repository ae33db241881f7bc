/*
 * Builds the short extra text shown next to content elements in a structure tree. A static table
 * maps XML element names to description strategies. Each strategy is an anonymous subclass that
 * reads the element's DOM attributes and formats them. The public entry point looks up the
 * element's tag name and falls back to the generic entry, whose default returns the first fragment
 * of the tag's text. Several strategies need the element's help solution and its current product
 * to resolve titles, and show "?" when that is missing.
 */
package stardust.util;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlText;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.A;
import stardust.project.dom.content.Chapter;
import stardust.project.dom.content.Code;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.If;
import stardust.project.dom.content.Img;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.List;
import stardust.project.dom.content.Procedure;
import stardust.project.dom.content.Shortcut;
import stardust.project.dom.content.Snippet;
import stardust.project.dom.content.Step;
import stardust.project.dom.content.Tab;
import stardust.project.dom.content.Topic;
import stardust.project.dom.content.Var;

public class AdditionalDescriptionForStructure {

    /**
     * Описания для дерева структуры по имени XML-элемента; для остальных элементов используется GENERIC_DESCRIPTION.
     */
    private static final Map<String, DescriptionForStructure> DESCRIPTIONS = new HashMap<>();

    static {
        // The fallback entry overrides nothing, so it uses the base text-fragment description; its
        // key is not a tag name, so the lookup below can fetch it like any other entry.
        DESCRIPTIONS.put("GENERIC_DESCRIPTION", new DescriptionForStructure() {});
        DESCRIPTIONS.put("a", new DescriptionForStructure<A>() {
            @Override
            String getDescription(@NotNull A element) {
                String s = element.getHref().getStringValue();
                // When href is null the anchor is shown instead, prefixed with '#' by
                // char-plus-String concatenation; anchor intro gives "#intro" as the message
                // argument.
                return StardustMessages.getInstance().getMessage("dom.a.link.to", s == null ? '#' + element.getAnchor().getStringValue() : s);
            }
        });
        DESCRIPTIONS.put("chapter", new DescriptionForStructure<Chapter>() {
            @Override
            String getDescription(@NotNull Chapter element) {
                HelpSolution solution = element.getHelpSolution();
                // Without a help solution there is no current product to pick the title for, so
                // the placeholder "?" is quoted instead.
                String s = solution == null ? "?" : element.elementTitle(solution.getCurrentProduct());
                return MessageFormat.format("\"{0}\"", s);
            }
        });
        DESCRIPTIONS.put("snippet", new DescriptionForStructure<Snippet>() {
            @Override
            String getDescription(@NotNull Snippet element) {
                // StringUtil.isEmptyOrSpaces also treats null as empty, so a missing or blank
                // annotation yields an empty description rather than a pair of quotes.
                return MessageFormat.format("{0}", StringUtil.isEmptyOrSpaces(element.getAnnotation().getStringValue()) ? "" : "\"" + element.getAnnotation().getStringValue() + "\"");
            }
        });
        DESCRIPTIONS.put("code-block", new DescriptionForStructure<Code>() {
            @Override
            String getDescription(@NotNull Code element) {

                CodeBlockLanguageType languageType = element.getLang().getValue();

                String lang = languageType == null ? null : languageType.getDisplayName();

                // Puts the language in front of the default first-text-fragment description,
                // giving something like lang: Java followed by the fragment; Utils.unknownIfNull
                // supplies the text when the language is unset.
                return "lang: " + Utils.unknownIfNull(lang) + " " + super.getDescription(element);
            }
        });
        DESCRIPTIONS.put("if", new DescriptionForStructure<If>() {
            @Override
            String getDescription(@NotNull If element) {
                String filter = element.getFilter().getStringValue();
                // A missing filter attribute is shown as "any condition"; the pattern keeps a
                // trailing space after the closing quote.
                return MessageFormat.format("filter \"{0}\" ", filter == null ? "any condition" : filter);
            }
        });
        DESCRIPTIONS.put("img", new DescriptionForStructure<Img>() {
            @Override
            String getDescription(@NotNull Img element) {
                PsiFile value = HelpSolution.moduleForPsiElement(element.getXmlElement()).findImage(element.getSrc().getStringValue());
                // The resolved file only chooses between "?" and the attribute-based text; width
                // and height come from the element's attributes, and src is argument 2 although it
                // is printed first.
                return value == null ? "?"
                        : MessageFormat.format("src=\"{2}\" {0}x{1}", element.getWidth().getValue(), element.getHeight().getValue(), element.getSrc().getStringValue());
            }
        });
        DESCRIPTIONS.put("include", new DescriptionForStructure<Include>() {
            @Override
            String getDescription(@NotNull Include element) {
                return StardustMessages.getInstance().getMessage("dom.include.of.from", element.getIncludeId().getStringValue(), element.getHref().getStringValue(),
                        element.getTargetId().getStringValue());
            }
        });
        DESCRIPTIONS.put("list", new DescriptionForStructure<List>() {
            @Override
            String getDescription(@NotNull List element) {
                String listType = element.getType().getStringValue();
                // A list without a type attribute is described as bulleted.
                return MessageFormat.format("type=\"{0}\"", listType == null ? "bulleted" : listType);
            }
        });
        DESCRIPTIONS.put("procedure", new DescriptionForStructure<Procedure>() {
            @Override
            String getDescription(@NotNull Procedure element) {
                HelpSolution solution = element.getHelpSolution();
                String title = null;
                if (solution != null) {
                    ProductProfile currentProduct = solution.getCurrentProduct();
                    // The procedure's own title for the current product is tried first; only when
                    // it is blank are the steps scanned in order, and the first non-blank first
                    // fragment of a step title wins.
                    title = element.elementTitle(currentProduct);
                    if (StringUtil.isEmptyOrSpaces(title)) {
                        for (Step step : element.getSteps()) {
                            title = Utils.firstFragment(step.elementTitle(currentProduct));
                            if (!StringUtil.isEmptyOrSpaces(title))
                                break;
                        }
                    }
                }
                // Covers no solution, a blank title with no usable step, and a procedure with no
                // steps.
                if (StringUtil.isEmptyOrSpaces(title)) title = "?";
                return MessageFormat.format("\"{0}\"", title);
            }
        });
        DESCRIPTIONS.put("shortcut", new DescriptionForStructure<Shortcut>() {
            @Override
            String getDescription(@NotNull Shortcut element) {
                IAction key = element.getKey().getValue();
                // Shows the raw key attribute text next to the first key combination of the
                // resolved action, or "?" when the key does not resolve to an action.
                return MessageFormat.format("\"{0}\", {1}", element.getKey().getStringValue(),
                        key == null ? "?" : IAction.getFirstShortcutKeys(key));
            }
        });
        DESCRIPTIONS.put("tab", new DescriptionForStructure<Tab>() {
            @Override
            String getDescription(@NotNull Tab element) {
                return "\"" + element.getTitle().getStringValue() + "\"";
            }
        });
        DESCRIPTIONS.put("topic", new DescriptionForStructure<Topic>() {
            @Override
            String getDescription(@NotNull Topic e) {
                // The bound item's title is requested with a null argument rather than with the
                // current product.
                return MessageFormat.format("\"{0}\"", e.getBoundItem().getTitle(null));
            }
        });
        DESCRIPTIONS.put("var", new DescriptionForStructure<Var>() {
            @Override
            String getDescription(@NotNull Var e) {
                // Shows the variable id and its value attribute as raw strings.
                return MessageFormat.format("name=\"{0}\" value=\"{1}\"", e.getId().getStringValue(), e.getVariableValue().getStringValue());
            }
        });
    }

    /**
     * Base strategy; the type parameter ties each anonymous subclass to the DOM element class
     * registered under its tag name.
     */
    private abstract static class DescriptionForStructure<T extends ContentElement> {

        /**
         * Описание элемента для дерева структуры. По умолчанию — первый фрагмент текстового содержимого тега.
         */
        String getDescription(@NotNull T element) {
            return Utils.firstFragment(element.getXmlTag().getValue().getTextElements(), XmlText::getText);
        }
    }

    /**
     * Для элемента в котором потенциально может оказаться полезная информация - то её возвращаем и формат дополнительной инфы определяем
     */
    public static String getAdditionalDescriptionForStructure(@NotNull ContentElement element) {
        // The map holds raw-typed strategies, so the element reaches the override without a
        // compile-time check; each key must match the element class its strategy is declared for.
        if (DESCRIPTIONS.get(element.getXmlElementName()) != null) {
            return DESCRIPTIONS.get(element.getXmlElementName()).getDescription(element);
        } else {
            return DESCRIPTIONS.get("GENERIC_DESCRIPTION").getDescription(element);
        }
    }
}
