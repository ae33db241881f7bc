package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Alignment of an image against the text around it; each constant maps to the HTML image align value shown.
 */
public enum ImageAlign implements NamedEnum
{
	LEFT("left"),
	RIGHT("right"),
	TOP("top"),
	MIDDLE("middle"),
	BOTTOM("bottom");

	ImageAlign(final String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	private final String value;
}
