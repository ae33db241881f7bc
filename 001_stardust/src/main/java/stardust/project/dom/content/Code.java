/*
 * Models a code block content element. It carries display style, whitespace handling, an optional
 * source file resolved to a PsiFile, expand and collapse settings, a language resolved to
 * CodeBlockLanguageType, a highlight value and a noinject flag.
 */
package stardust.project.dom.content;

import com.intellij.psi.PsiFile;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.CodeSampleSrcConverter;
import stardust.project.dom.converters.content.LangInfoConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Code extends ContentElement {

    /**
     * The style reuses the CodeBlock enum, so only "block" or "inline" parse.
     */
    public abstract @NotNull VariableAwareAttributeValue<CodeBlock> getStyle();

    public abstract @NotNull VariableAwareAttributeValue<WhiteSpaceTreatment> getWhiteSpace();

    /**
     * CodeSampleSrcConverter turns the src text into a PsiFile.
     */
    @Convert(CodeSampleSrcConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<PsiFile> getSrc();

    public abstract @NotNull VariableAwareAttributeValue<ExpandableElement> getExpand();

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandTitle();

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandLabel();


    /**
     * The explicit name keeps the XML spelling "noinject", which differs from the hyphenated
     * "no-inject" the default DOM name strategy would derive from this getter.
     */
    @Attribute("noinject")
    public abstract @NotNull VariableAwareAttributeValue<String> getNoInject();

    public abstract @NotNull VariableAwareAttributeValue<String> getCollapseLabel();

    /**
     * LangInfoConverter maps the lang text to a CodeBlockLanguageType.
     */
    @Convert(LangInfoConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<CodeBlockLanguageType> getLang();

    public abstract @NotNull VariableAwareAttributeValue<String> getHighlight();
}
