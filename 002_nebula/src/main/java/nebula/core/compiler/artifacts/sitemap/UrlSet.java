/*
 * Jackson XML model of the sitemap root: serializing an instance yields a urlset element carrying
 * the sitemap namespace, with one url element per list entry in list order.
 */
package nebula.core.compiler.artifacts.sitemap;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Root "urlset" element of sitemap.xml (sitemaps.org protocol 0.9); each page is one "url" child.
 */
@JacksonXmlRootElement(localName = "urlset")
public class UrlSet {
    @JacksonXmlProperty(isAttribute = true, localName = "xmlns")
    private final String namespace = "http://www.sitemaps.org/schemas/sitemap/0.9";

    /**
     * Wrapping is off, so each entry becomes a direct url child of urlset rather than being nested
     * inside a list element.
     */
    @JacksonXmlProperty(localName = "url")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Url> urls = new ArrayList<>();

    public String getNamespace() {
        return namespace;
    }

    public List<Url> getUrls() {
        return urls;
    }

    public void setUrls(List<Url> urls) {
        this.urls = urls;
    }
}
