package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Sort order of a list, table, definition list or category; the values are the ones the compiler
 * reads from the sorted attribute.
 */
public enum Sort implements NamedEnum
{
	ASCENDING("asc"),
	DESCENDING("desc"),
	NONE("none");

	Sort(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
