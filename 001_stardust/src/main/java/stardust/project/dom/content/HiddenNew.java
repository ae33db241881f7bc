/*
 * Allowed XML values link, marker and none, each constant's getValue returning its matching text.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum HiddenNew implements NamedEnum
{
	LINK("link"),
	MARKER("marker"),
	NONE("none");

	HiddenNew(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
