/*
 * Allowed values of a code block style attribute, where getValue returns "block" or "inline".
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum CodeBlock implements NamedEnum {
    BLOCK("block"),
    INLINE("inline");

    CodeBlock(String value) {
        this.value = value;
    }
    private final String value;
    public String getValue() {
        return this.value;
    }
}
