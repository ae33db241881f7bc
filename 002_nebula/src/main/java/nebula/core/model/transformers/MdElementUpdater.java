/*
 * Supplies the tag-rewriting table that ElementUpdaterBase reads through getRules(). It maps each
 * source tag name, such as kbd, ol or blockquote, to an ordered list of (match rule, update rule)
 * pairs. The table is built once in the static initializer and shared by every instance. Pairs
 * built with oneRule carry a null match rule, and only their update rule is given. Some update
 * rules rewrite attributes or insert child tags; they compute values from the tag before it is
 * renamed.
 */
package nebula.core.model.transformers;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.content.article.tags.ListTag;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MdElementUpdater extends ElementUpdaterBase {
    /**
     * Matches the named tag only when it has a "term" attribute, with any value. It keeps the tag
     * name and attaches GLOSSARY_TOOLTIP data computed by XmlElementUpdater.extractTooltipForTag.
     */
    static final Function<String, Pair<MatchRule, UpdateRule>> TOOLTIP_RULE_GENERATOR = tagName -> new Pair<>(
            MatchRule.of(tagName).with("term"),
            UpdateRule.to(tagName).withKeyedData(BuildDataKeys.Engine.GLOSSARY_TOOLTIP, XmlElementUpdater::extractTooltipForTag)
    );
    static final Function<String, List<Pair<MatchRule, UpdateRule>>> TOOLTIP_RULES_LIST_GENERATOR = tagName -> List.of(TOOLTIP_RULE_GENERATOR.apply(tagName));

    /**
     * The map itself is mutable, but the lists built with List.of are immutable, which is why the
     * tooltip step below copies a list before adding to it.
     */
    private static final Map<String, List<Pair<MatchRule, UpdateRule>>> TAG_UPDATE_RULES = new HashMap<>();

    static {
        TAG_UPDATE_RULES.put("kbd", oneRule(UpdateRule.to("shortcut")));
        TAG_UPDATE_RULES.put("del", oneRule(UpdateRule.to("s")));
        TAG_UPDATE_RULES.put("h1", oneRule(UpdateRule.to("h2")));
        // The text of the preceding <dt> becomes a <title> child of the definition
        TAG_UPDATE_RULES.put("dd", oneRule(UpdateRule.to("def").withValueUpdater(def -> {
            // Walks back over earlier sibling tags until it reaches a <dt>, skipping others such
            // as an earlier <dd>. If no <dt> exists, the <dd> is only renamed and gets no title.
            XmlTag dt = PsiTreeUtil.getPrevSiblingOfType(def, XmlTag.class);
            while (dt != null && !"dt".equals(dt.getName())) {
                dt = PsiTreeUtil.getPrevSiblingOfType(dt, XmlTag.class);
            }
            if (dt != null) {
                // Joins the source text of all child tags and text nodes, so inline markup is kept
                // as raw text. For example, <dt>Foo <b>bar</b></dt> gives the title "Foo
                // <b>bar</b>".
                StringBuilder tagText = new StringBuilder();
                for (XmlTagChild ch : PsiTreeUtil.getChildrenOfTypeAsList(dt, XmlTagChild.class)) {
                    tagText.append(ch.getText());
                }
                XmlTag title = def.createChildTag("title", "", tagText.toString(), false);
                List<XmlTagChild> children = PsiTreeUtil.getChildrenOfTypeAsList(def, XmlTagChild.class);
                // An empty <dd> gets the title as its only child.
                if (children.isEmpty()) {
                    def.add(title);
                } else {
                    // Inserting before the first child puts the title ahead of the existing
                    // content.
                    def.addBefore(title, children.get(0));
                }
            }
        })));
        TAG_UPDATE_RULES.put("dl", oneRule(UpdateRule.to("deflist")));
        TAG_UPDATE_RULES.put("th", oneRule(UpdateRule.to("td")));
        TAG_UPDATE_RULES.put("em", oneRule(UpdateRule.to("i")));
        TAG_UPDATE_RULES.put("strong", oneRule(UpdateRule.to("b")));
        // The first pair handles an <a> that has a name and no href, renaming it to anchor.
        TAG_UPDATE_RULES.put("a", List.of(
                new Pair<>(
                        MatchRule.of("a").without("href").with("name"),
                        UpdateRule.to("anchor").with("name")
                ),
                new Pair<>(
                        MatchRule.of("a").with("href", href -> href.startsWith("#")),
                        UpdateRule.to("a")
                                .with("anchor")
                                .without("href")
                                .withPropUpdater("anchor", xmlTag -> {
                                    String href = xmlTag.getAttributeValue("href");
                                    return href == null ? "" : href.substring(1);
                                })
                )
        ));
        TAG_UPDATE_RULES.put("ul", oneRule(UpdateRule.to("list")));
        // Both style and type get the decimal list style. The start value is copied, or falls back
        // to "1" when it is missing or blank: <ol start="3"> keeps 3, and a plain <ol> gets 1.
        TAG_UPDATE_RULES.put("ol", oneRule(
                UpdateRule.to("list")
                        .with("style", ListTag.ListStyle.DECIMAL.getValue())
                        .with("type", ListTag.ListStyle.DECIMAL.getValue())
                        .withPropUpdater("start", xmlTag -> {
                            String start = xmlTag.getAttributeValue("start");
                            return StringUtil.isEmptyOrSpaces(start) ? "1" : start;
                        })
        ));
        // The only pair requires a class attribute; class is replaced by lang plus style="block".
        TAG_UPDATE_RULES.put("code", onePairOf(
                MatchRule.of("code").with("class"),
                UpdateRule.to("code")
                        .with("lang")
                        .without("class")
                        .with("style", "block")
                        .withPropUpdater("lang", tag -> {
                            // The language is the text after the first dash of the class. For
                            // example, class="language-kotlin" gives lang="kotlin". A class with
                            // no dash, or nothing after the dash, gives "text".
                            XmlAttribute codeClass = tag.getAttribute("class");
                            String codeLang = "text";
                            if (codeClass != null) {
                                String s = StringUtil.substringAfter(codeClass.getValue(), "-");
                                if (!StringUtil.isEmptyOrSpaces(s)) {
                                    codeLang = s;
                                }
                            }
                            return codeLang;
                        })
        ));
        // The pairs are checked in order. A style of warning, note or tip picks that tag and drops
        // style, and a blockquote with no style becomes tip. Any other style value matches none of
        // the four.
        TAG_UPDATE_RULES.put("blockquote", List.of(
                Pair.create(MatchRule.of("blockquote").with("style", "warning"), UpdateRule.to("warning").without("style")),
                Pair.create(MatchRule.of("blockquote").with("style", "note"), UpdateRule.to("note").without("style")),
                Pair.create(MatchRule.of("blockquote").with("style", "tip"), UpdateRule.to("tip").without("style")),
                Pair.create(MatchRule.of("blockquote").without("style"), UpdateRule.to("tip"))
        ));

        // Adds the term-tooltip pair to each of these names. It appends to a copy of an existing
        // list, or creates a one-element list when the name has no entry yet.
        Set.of("tooltip", "control", "path", "emphasis").forEach(tagName -> {
            List<Pair<MatchRule, UpdateRule>> existingRules = TAG_UPDATE_RULES.get(tagName);
            if (existingRules != null) {
                List<Pair<MatchRule, UpdateRule>> newRules = new ArrayList<>(existingRules);
                newRules.add(TOOLTIP_RULE_GENERATOR.apply(tagName));
                TAG_UPDATE_RULES.put(tagName, newRules);
            } else {
                TAG_UPDATE_RULES.put(tagName, TOOLTIP_RULES_LIST_GENERATOR.apply(tagName));
            }
        });
    }

    public MdElementUpdater(HelpSolution solution) {
        super(solution);
    }

    @NotNull
    @Override
    protected Map<String, List<Pair<MatchRule, UpdateRule>>> getRules() {
        // Returns the shared static map itself, not a copy.
        return TAG_UPDATE_RULES;
    }

    private static List<Pair<MatchRule, UpdateRule>> oneRule(@NotNull UpdateRule updateRule) {
        return onePairOf(null, updateRule);
    }

    private static List<Pair<MatchRule, UpdateRule>> onePairOf(@Nullable MatchRule matchRule, @NotNull UpdateRule updateRule) {
        return List.of(Pair.create(matchRule, updateRule));
    }

}
