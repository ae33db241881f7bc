/*
 * Maps the two first-row style strings to constants. getValue supplies the text the DOM matches an
 * attribute against.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

@SuppressWarnings("unused")
public enum TableFirstRowStyle implements NamedEnum {

	HEADER("header"),
	NORMAL("normal");

	private final String value;

	TableFirstRowStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
