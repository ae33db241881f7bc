/*
 * Two values, index and noindex; getValue gives the text the XML attribute must hold.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum IndexRestrictionMode implements NamedEnum
{
	INDEX("index"),
	NOINDEX("noindex");

	IndexRestrictionMode(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
