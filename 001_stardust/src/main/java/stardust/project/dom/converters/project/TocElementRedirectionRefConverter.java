/*
 * Links a table-of-contents attribute to a redirect rule by the rule's id. A rule is written out
 * as the string value of its id attribute and points to that attribute's XML value for navigation.
 * Completion offers no variants, and an unresolved name is reported through a localized message
 * that includes the typed text.
 */
package stardust.project.dom.converters.project;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.RedirectRule;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.util.StardustMessages;

public class TocElementRedirectionRefConverter extends ResolvingConverter<RedirectRule> {
    @Override
    @NotNull
    public Collection<? extends RedirectRule> getVariants(ConvertContext context) {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public PsiElement getPsiElement(@Nullable RedirectRule rule) {
        // Navigation goes to the value of the rule's id attribute, which is the same text that
        // toString writes.
        return rule.getId().getXmlAttributeValue();
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        // The typed string is passed as the message argument, so the error names the missing rule
        // id.
        return StardustMessages.getInstance().
                getMessage("converters.redirection.rule.does.not.exist", s);
    }

    @Override
    @Nullable
    public RedirectRule fromString(@Nullable @NonNls String s, ConvertContext context) {
        // Every string maps to null here, so resolving the value never yields a rule.
        return null;
    }

    @Nullable
    private TocElement contextElement(@NotNull ConvertContext context) {
        final XmlTag xmlTag = context.getTag();
        if (!xmlTag.isValid()) {
            return null;
        }
        final DomElement domElement = DomManager.getDomManager(context.getProject()).
                getDomElement(xmlTag);
        return domElement instanceof TocElement ? (TocElement) domElement : null;
    }

    @Override
    @Nullable
    public String toString(@Nullable RedirectRule rule, ConvertContext context) {
        return rule == null ? null : rule.getId().getStringValue();
    }
}
