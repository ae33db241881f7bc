/*
 * Groups completion dictionary entries under a for attribute that limits where they apply.
 * isAvailableFor matches a tag or tag/attribute pattern against the attribute value being
 * completed. sortEntries rewrites the child tags in alphabetical order, ignoring a leading
 * article.
 */
package stardust.project.dom.config.items;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;

public abstract class EntrySet extends DomItem {

    @SubTagList("entry")
    @NotNull
    public abstract List<CompletionDictionaryEntry> getEntries();

    @SubTag("entry")
    @NotNull
    public abstract CompletionDictionaryEntry addEntry();

    @NotNull
    @Attribute(value = "for")
    public abstract GenericAttributeValue<String> getFor();

    public boolean isAvailableFor(XmlAttributeValue xmlAttributeValue) {
        // A missing for attribute acts as "*", which matches any tag and any attribute.
        String pattern = getFor().getStringValue();
        if (pattern == null) {
            pattern = "*";
        }
        // The pattern takes the form tag or tag/attribute, and either part may be "*". For
        // example, "topic/id" matches only id attributes on topic tags, while "topic" matches any
        // attribute on topic.
        String[] patternSplit = pattern.split("/");
        final XmlTag xmlTag = PsiTreeUtil.getParentOfType(xmlAttributeValue, XmlTag.class);
        final XmlAttribute xmlAttribute = PsiTreeUtil.getParentOfType(xmlAttributeValue, XmlAttribute.class);
        // The value must sit inside both an attribute and a tag; otherwise the result is false.
        if (xmlTag != null && xmlAttribute != null) {
            if (patternSplit[0].equals(xmlTag.getName()) || patternSplit[0].equals("*")) {
                if (patternSplit.length == 1) {
                    return true;
                } else {
                    // Parts after the second slash are not read, so "a/b/c" behaves like "a/b".
                    return patternSplit[1].equals("*") || patternSplit[1].equals(xmlAttribute.getName());
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private String sansArticle(String s) {
        // Drops the first word only when the text starts with "a " or "the " in any letter case.
        // For example, "The Editor" sorts as "Editor".
        return (!s.toLowerCase().startsWith("a ") && !s.toLowerCase().startsWith("the ")) ? s : StringUtil.substringAfter(s, " ");
    }

    public void sortEntries() {
        List<XmlTag> newEntries = new ArrayList<XmlTag>();
        for (CompletionDictionaryEntry entry : getEntries()) {
            // Copies are taken because the original tags are deleted below, before the sorted ones
            // are re-added.
            newEntries.add((XmlTag) entry.getXmlTag().copy());
        }
        // Compares the trimmed text after the article is removed, using String's natural order,
        // which is case-sensitive.
        newEntries.sort(Comparator.comparing(o -> sansArticle(o.getValue().getTrimmedText())));
        // PSI changes must run inside a write action.
        ApplicationManager.getApplication().runWriteAction((Runnable) () -> {
            XmlTag xmlTag = getXmlTag();
            // Every sub-tag is deleted, whatever its name, and then only the sorted entry copies
            // are re-added.
            Arrays.stream(xmlTag.getSubTags()).forEach(PsiElement::delete);
            for (XmlTag entry : newEntries) {
                // false appends each copy after the previous one, which keeps the sorted order.
                xmlTag.addSubTag(entry, false);
            }
        });
    }

}
