/*
 * Maps one iconmap XML element onto an item record whose attributes give an id, Base64 image
 * bytes, a width, a height and a hash. Jackson fills the attribute fields, then the converter
 * named on the class decodes bytes into the non-serialized icon field, which is why bytes and icon
 * are package-visible.
 */
package nebula.core.project.icons;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import javax.swing.Icon;

import nebula.core.project.caches.ItemInfoImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@JacksonXmlRootElement(localName = "iconmap")
@JsonDeserialize(converter = IconInfoAfter.class)
public class IconInfo extends ItemInfoImpl {
    @JacksonXmlProperty(isAttribute = true, localName = "id")
    private String id;
    /**
     * Left null when the attribute is absent, and is16x16 reports only whether it is present.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "bytes")
    String bytes;
    @JacksonXmlProperty(isAttribute = true, localName = "width")
    private Integer width;
    @JacksonXmlProperty(isAttribute = true, localName = "height")
    private Integer height;
    @JsonIgnore
    Icon icon;

    @JacksonXmlProperty(isAttribute = true, localName = "hash")
    private String hash;

    public boolean is16x16() {
        return bytes != null;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Joins the raw Integers, so 16 and 16 give "16x16" and missing attributes give "nullxnull".
     */
    @NotNull
    @NonNls
    public String getDimensionString() { return width + "x" + height; }
}
