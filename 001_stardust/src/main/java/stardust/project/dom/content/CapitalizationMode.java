/*
 * Allowed values of a capitalization attribute. getValue returns the lower-case XML text, for
 * example TITLE maps to "title".
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum CapitalizationMode implements NamedEnum {
    ASWRITTEN("aswritten"),
    SENTENCE("sentence"),
    LOWER("lower"),
    UPPER("upper"),
    TITLE("title");

    CapitalizationMode(String value) {
        this.value = value;
    }
    private final String value;
    public String getValue() {
        return this.value;
    }
}
