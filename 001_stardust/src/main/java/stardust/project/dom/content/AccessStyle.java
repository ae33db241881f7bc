/*
 * Lists the allowed values of the access style attribute, with getValue giving the exact XML text.
 * NOBR_NOHR matches the single literal "nobr,nohr", not two separate tokens.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum AccessStyle implements NamedEnum {
    NOBR("nobr"),
    NOBR_NOHR("nobr,nohr"),
    NOHR("nohr");

    AccessStyle(String value) {
        this.value = value;
    }
    private final String value;
    public String getValue() {
        return this.value;
    }
}
