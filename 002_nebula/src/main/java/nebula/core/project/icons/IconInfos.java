/*
 * Root iconmaps element for the icon list; useWrapping false makes each iconmap child a direct
 * list entry instead of requiring an extra wrapper element.
 */
package nebula.core.project.icons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JacksonXmlRootElement(localName = "iconmaps")
public class IconInfos {
    @JacksonXmlProperty(localName = "iconmap")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<IconInfo> infoList;

    public List<IconInfo> getInfoList() {
        return infoList;
    }
}
