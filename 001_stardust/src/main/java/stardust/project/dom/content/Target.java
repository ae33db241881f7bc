package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Browsing context a link opens in; each constant maps to the HTML target value shown.
 */
public enum Target implements NamedEnum
{
	BLANK("_blank"),
	SELF("_self"),
	PARENT("_parent"),
	TOP("_top");

	Target(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
