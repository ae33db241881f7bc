/*
 * Allowed values of the expand attribute, used by Category, Code and Deflist. getValue returns the
 * lower-case XML text, for example NONE maps to "none".
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum ExpandableElement implements NamedEnum {
    AUTO("auto"),
    BLOCK("block"),
    INLINE("inline"),
    NONE("none");

    ExpandableElement(String value) {
        this.value = value;
    }
    private final String value;
    public String getValue() {
        return this.value;
    }
}
