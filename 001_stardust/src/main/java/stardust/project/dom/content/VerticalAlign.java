package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Vertical alignment of the content of a table row or cell; each constant maps to the lowercase attribute value shown.
 */
public enum VerticalAlign implements NamedEnum
{
	TOP("top"),
	MIDDLE("middle"),
	BOTTOM("bottom"),
	BASELINE("baseline");

	VerticalAlign(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
