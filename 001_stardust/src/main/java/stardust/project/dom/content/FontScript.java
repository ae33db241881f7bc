/*
 * Allowed values of a font script attribute; getValue gives the exact XML text each constant
 * matches.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum FontScript implements NamedEnum
{
	LOWER("lower"),
	NORMAL("normal"),
	UPPER("upper");

	FontScript(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
