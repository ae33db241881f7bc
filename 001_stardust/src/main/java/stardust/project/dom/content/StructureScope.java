package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Part of the subtree to process: the children, the element itself, or the element and its children.
 */
public enum StructureScope implements NamedEnum {

	/**
	 * Each constant maps to the exact attribute text given here, not to the constant's name.
	 */
	CHILDREN("children"),
	SELF("self"),
	/**
	 * The combined scope is the single string "self,children", with no space, rather than two
	 * separate values.
	 */
	SELF_CHILDREN("self,children");

	private final String value;

	StructureScope(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
