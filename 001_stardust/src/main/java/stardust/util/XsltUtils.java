/*
 * Prepares XML input for parsing. wrap joins fragments in order inside a single <config> root
 * after an XML declaration and returns them as a UTF-8 byte stream. createCacheAwareDocBuilder
 * returns a default DocumentBuilder whose entity resolver serves external references from bundled
 * "schemas" resources, matched by the file name at the end of the system id. When a resource is
 * not found, it logs, shows an error notification tied to the component's project when one is
 * given, and returns empty input so parsing can continue.
 */
package stardust.util;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import stardust.project.HelpSolutionComponent;

public class XsltUtils {

    private static final Logger LOG = Logger.getInstance(XsltUtils.class);
    /**
     * First argument of the notification raised when an entity cannot be resolved.
     */
    private static final String XSL_RESOLVE = "Resolver";
    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config>{0}</config>";

    @NotNull
    public static InputStream wrap(@NotNull String... wrappees) throws IOException {
        StringBuilder result = new StringBuilder();
        Arrays.stream(wrappees).forEach(result::append);
        // The joined text is inserted as a MessageFormat argument, so braces or quotes inside it
        // are not parsed as pattern syntax; getBytes with a charset name is why IOException is
        // declared.
        return new ByteArrayInputStream(MessageFormat.format(CONFIG, result.toString()).getBytes("UTF-8"));
    }

    @Nullable
    public static DocumentBuilder createCacheAwareDocBuilder(@Nullable HelpSolutionComponent component) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(ReadActionsKt.readActionIfNeeded(() -> (EntityResolver) (publicId, systemId) -> {
                // Keeps the part after the last "/", e.g. "a/b/topic.dtd" gives "topic.dtd"; with
                // no slash, lastIndexOf returns -1, so the whole id is used.
                String schemaName = systemId.substring(systemId.lastIndexOf("/") + 1);
                byte[] schemaContent = Writerside.INSTANCE.getResourcesFileContent(schemaName, "schemas");

                if (schemaContent != null) {
                    return new InputSource(new ByteArrayInputStream(schemaContent));
                }

                Writerside.INSTANCE.logAndShowNotification(XSL_RESOLVE, StardustBundle.message("util.cannot.load.0.or.its.cached.copy", systemId), NotificationType.ERROR,
                        component == null ? null : component.getIdeaProject(), Writerside.ShowPopupTooltip.NEVER);
                // An empty source instead of null keeps the parser from fetching the original
                // system id itself.
                return new InputSource(Utils.EMPTY_STRING_READER);
            }));
            return db;
        } catch (ParserConfigurationException e) {
            LOG.info("Exception in XsltUtils.createCacheAwareDocBuilder()", e);
        }
        // Returned only after ParserConfigurationException, which is logged at info level, so
        // callers must handle null.
        return null;
    }
}
