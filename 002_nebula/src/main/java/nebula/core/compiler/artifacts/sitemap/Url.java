package nebula.core.compiler.artifacts.sitemap;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * One "url" entry of sitemap.xml: the page address, its last modification date (W3C date form,
 * e.g. 2024-03-05) and the optional change frequency and priority; unset optional fields are left
 * out.
 */
@JsonPropertyOrder({"loc", "lastmod", "changefreq", "priority"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Url {
    @JacksonXmlProperty(localName = "loc")
    private final String loc;
    @JacksonXmlProperty(localName = "lastmod")
    private final String lastmod;
    @JacksonXmlProperty(localName = "changefreq")
    private String changefreq;
    @JacksonXmlProperty(localName = "priority")
    private String priority;

    public Url(@NotNull String loc, @NotNull Date lastModified) {
        this.loc = loc;
        this.lastmod = new SimpleDateFormat("yyyy-MM-dd").format(lastModified);
    }

    public String getLoc() {
        return loc;
    }

    public String getLastmod() {
        return lastmod;
    }

    public String getChangefreq() {
        return changefreq;
    }

    public void setChangefreq(String changefreq) {
        this.changefreq = changefreq;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
