package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Font weight of formatted text; each constant maps to the CSS font-weight keyword shown.
 */
public enum Weight implements NamedEnum
{
	NORMAL("normal"),
	BOLD("bold"),
	BOLDER("bolder"),
	LIGHTER("lighter");

	Weight(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
