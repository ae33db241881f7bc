/*
 * Groups typed Key constants into nested holder classes by concern: build properties, content
 * settings, engine data, noindex handling and delivered artifacts. Each constant pairs a string id
 * with a value type, so code using a Key-based store such as NebulaDataCache reads and writes
 * without casts. Key compares by identity, so a constant here is a different entry from the Key
 * that getUniqueKey makes for the same string, and a value put through one is not found through
 * the other.
 */
package nebula.core.compiler;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Date;
import java.util.Map;

import nebula.core.config.buildprofiles.AnalyticsSetup;

public class BuildDataKeys {

    /**
     * Config-level values: the search hit limit, the sitemap prefix string and favicon data.
     */
    public static class BuildProperties {
        // config
        public static final Key<Integer> MAX_SEARCH_HITS = Key.create("config.json.max.number.of.hits");
        // articles
        public static final Key<String> WITH_SITEMAP_PREFIX = Key.create("generate.sitemap.in.build");
        public static final Key<Favicons> CUSTOM_FAVICONS = Key.create("aritcle.use.custom.favicons");
    }

    /**
     * Several string ids differ from their constant names; for example, WEB_ROOT uses
     * product.web.root and BROWSER_EDIT_URL_OVERRIDE uses contribute.url. Trace a value by the
     * constant, not by the id.
     */
    public static class ContentSettings {
        // general build
        public static final Key<String> BUILD_VERSION = Key.create("build.version");
        public static final Key<String> WEB_PATH_PRODUCT_PART = Key.create("web.path.product.part");
        public static final Key<String> IMAGE_PATH_OVERRIDE = Key.create("image.path.prefix");
        public static final Key<String> BROWSER_EDIT_URL_OVERRIDE = Key.create("contribute.url");
        public static final Key<String> WEB_ROOT = Key.create("product.web.root");
        public static final Key<Boolean> BUILD_CANONICALS = Key.create("content.build.canonicals");
        public static final Key<Boolean> USE_VCS = Key.create("content.use.vcs");
        // style
        public static final Key<String> COLOR_PRESET = Key.create("content.color.preset");
        public static final Key<String> PRIMARY_COLOR = Key.create("content.color.primary");
        public static final Key<String> LINK_COLOR = Key.create("content.color.link");
        public static final Key<Integer> CONTENT_MAX_WIDTH = Key.create("content.max.width");
        public static final Key<Boolean> RESIZABLE_SIDEBAR = Key.create("resizable.sidebar");
        public static final Key<Integer> SIDEBAR_WIDTH = Key.create("sidebar.width");
        public static final Key<String> CUSTOM_CSS = Key.create("custom.css");
        // build dependant
        public static final Key<VirtualFile> PRODUCT_LOGO = Key.create("product.logo");
        public static final Key<AnalyticsSetup> ANALYTICS_SETUP = Key.create("analytics.setup");
    }

    /**
     * Per-article data: a Date stamp and a glossary tooltip string.
     */
    public static class Engine {
        public static final Key<Date> LAST_MODIF_STAMP = Key.create("article.last.modification");
        public static final Key<String> GLOSSARY_TOOLTIP = Key.create("article.tag.glossary.tooltip");
    }

    public static class NoIndexHandling {
        /**
         * Holds a map from String to Boolean under a single key.
         */
        public static final Key<Map<String, Boolean>> USE_NOINDEX_RULES = Key.create( "noindex.tag.generation.rules" );
    }

    /**
     * One Boolean flag for each optional output, read independently of the others.
     */
    public static class DeliveredArtifacts {

        public static final Key<Boolean> WITH_TOD  = Key.create("artifacts.with.tod");
        public static final Key<Boolean> WITH_PDF = Key.create("artifacts.with.pdf");
        public static final Key<Boolean> WITH_SEPARATE_IMAGES_ZIP = Key.create("artifacts.with.separate.images.zip");
        public static final Key<Boolean> WITH_FORMATTED_ZIP = Key.create("artifacts.with.formatted.zip");

    }
}
