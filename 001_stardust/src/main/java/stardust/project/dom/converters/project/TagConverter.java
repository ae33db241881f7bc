/*
 * Handles a comma-separated list of tag ids and resolves each one to a Tag in the tag list of the
 * project's current help module. Completion offers only tags not yet in the list. Each unresolved
 * id gets its own message. The ids that do not resolve are collected once, when quick fixes are
 * requested, and are captured by two fixes: one removes them from the element's tags attribute,
 * the other creates them in the module's tag list.
 */
package stardust.project.dom.converters.project;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.converters.DelimitedListConverter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.dom.config.containers.Tags;
import stardust.project.dom.config.items.Tag;
import stardust.project.dom.config.items.base.DomItem;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class TagConverter extends DelimitedListConverter<Tag> {

    public TagConverter() {
        // The same comma is used when getQuickFixes and the removal fix split the raw attribute
        // text by hand.
        super(",");
    }

    @Override
    @Nullable
    protected Tag convertString(String s, ConvertContext context) {
        // The module comes from the project's current module, not from the element being edited.
        // With no current module, every id is unresolved.
        HelpModule module = Utils.currentModule(context.getProject());
        if (module == null) return null;
        return Utils.itemOrNull(module.tagList(),
            tags -> tags.getItemById(s));
    }

    @Override
    @Nullable
    protected String toString(@Nullable Tag tag) {
        return tag == null ? null : tag.getId().getStringValue();
    }

    @Override
    protected Object[] getReferenceVariants(ConvertContext context, GenericDomValue<? extends List<Tag>> genericDomValue) {
        List<Object> result = new ArrayList<>();
        HelpModule module = Utils.currentModule(context.getProject());
        if (module != null) {
            // A tag is offered only if it has an id and is not already in the current list. For
            // example, with value "a,b" and module tags a, b and c, only c is offered. If the
            // current value is null, nothing is offered at all.
            for (Tag tag: module.tagList().getItems()) {
                String id = tag.getId().getStringValue();
                List<Tag> currentValue = genericDomValue.getValue();
                if (id != null && currentValue != null && !currentValue.contains(tag)) {
                    // The insert handler comes from Utils for this tag, and the tag icon marks the
                    // entry.
                    result.add(LookupElementBuilder.create(id)
                        .withInsertHandler(Utils.createItemInsertionHandler(tag))
                        .withIcon(StardustIcons.Tag));
                }
            }
        }
        return result.toArray(new Object[0]);
    }

    @Override
    public LocalQuickFix[] getQuickFixes(ConvertContext context) {
        XmlElement referenceXmlElement = context.getReferenceXmlElement();
        // Surrounding double quotes are stripped from the element text, so attribute text "x,y"
        // becomes x,y. With no reference element, the literal "New tag" is used as the single id.
        String settingValue = referenceXmlElement == null ? "New tag"
            : referenceXmlElement.getText().replace("\"", "");
        List<String> tagsToCreate = new ArrayList<>();
        HelpModule module = Utils.currentModule(context.getProject());
        if (module != null) {
            // Each comma-separated piece is checked against the module's tags, and those with no
            // match are kept. For example, "a,x,y" with only a defined gives [x, y]. With no
            // current module, the list stays empty.
            for (String tagId: settingValue.split(",")) {
                if (Utils.itemOrNull(module.tagList(), tags -> tags.getItemById(tagId)) == null) {
                    tagsToCreate.add(tagId);
                }
            }
        }
        // Both fixes share tagsToCreate and the captured module, so they act on exactly the ids
        // found above.
        return new LocalQuickFix[] {
            new LocalQuickFix() {
                @Override
                @Nls
                @NotNull
                public String getName() {
                    // Uses the singular message when exactly one id is unknown. Otherwise all ids
                    // are joined with commas, for example "x,y".
                    return tagsToCreate.size() == 1
                        ? StardustMessages.getInstance().getMessage("converters.delete.tag.reference", tagsToCreate.get(0))
                        : StardustMessages.getInstance().getMessage("converters.delete.tag.references", StringUtil.join(tagsToCreate, ","));
                }

                @NotNull
                @Override
                public String getFamilyName() {
                    return getName();
                }

                @Override
                public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
                    // The DOM element is looked up again from the context tag when the fix runs.
                    // Only a DomItem carries the item tags attribute being edited.
                    DomElement domElement = DomManager.getDomManager(project).getDomElement(context.getTag());
                    if (domElement instanceof DomItem) {
                        DomItem domItem = (DomItem) domElement;
                        if (domItem.getItemTags().getStringValue() != null) {
                            List<String> newTags = new ArrayList<>();
                            // Pieces are kept in their original order unless they exactly equal an
                            // unknown id. For example, "a,x,y" with x and y unknown leaves [a].
                            for (String tag: domItem.getItemTags().getStringValue().split(",")) {
                                if (!tagsToCreate.contains(tag)) {
                                    newTags.add(tag);
                                }
                            }
                            // When every id was removed, the attribute is undefined rather than
                            // set to an empty string.
                            if (newTags.size() == 0) {
                                domItem.getItemTags().undefine();
                            } else {
                                domItem.getItemTags().setStringValue(
                                    Utils.join(newTags, value -> value));
                            }
                        }
                    }
                }
            },
            new LocalQuickFix() {
                @Override
                @Nls
                @NotNull
                public String getName() {
                    return tagsToCreate.size() == 1
                        ? StardustMessages.getInstance().getMessage("converters.create.tag", tagsToCreate.get(0))
                        : StardustMessages.getInstance().getMessage("converters.create.tags", StringUtil.join(tagsToCreate, ","));
                }

                @NotNull
                @Override
                public String getFamilyName() {
                    return getName();
                }

                @Override
                public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
                    // Uses the module captured when the fixes were built. If that module was null,
                    // the fix does nothing.
                    if (module != null) {
                        Tags tags = module.tagList();
                        if (tags != null) {
                            for (String tag : tagsToCreate) {
                                // Each unknown id is added to the tag list as a new item, one call
                                // per id.
                                tags.newItem(tag);
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    @Nullable
    protected PsiElement resolveReference(@Nullable Tag tag, ConvertContext context) {
        // Navigating from a resolved id goes to the Tag's XML tag.
        return tag == null ? null : tag.getXmlTag();
    }

    @Override
    protected String getUnresolvedMessage(String value) {
        // Called for each id that did not resolve, with that id as the message argument.
        return StardustMessages.getInstance().getMessage("converters.tag.does.not.exist", value);
    }
}
