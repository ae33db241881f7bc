/*
 * Index mode values auto, manual and mixed, each mapped to its XML text by getValue.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

public enum IndexModeType implements NamedEnum
{
	AUTO("auto"),
	MANUAL("manual"),
	MIXED("mixed");

	IndexModeType(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
