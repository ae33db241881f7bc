/*
 * Horizontal alignment values; getValue returns the XML text center, left or right.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum HAlign implements NamedEnum
{
	CENTER("center"),
	LEFT("left"),
	RIGHT("right");

	HAlign(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
