/*
 * Maps a model element to its table-of-contents id. For a TOC element that has a topic, the id is
 * the topic name, with a trailing .topic or .md extension cut off. Every other element, and a TOC
 * element without a topic, uses the element's own id.
 */
package nebula.core.config.toc;

import com.intellij.openapi.util.text.StringUtil;

import nebula.core.config.product.TocElement;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface HelpTocIdProvider {
    @NotNull
    String getIdOfElement(@NotNull ModelTagElement element);

    class DefaultHelpTocIdProvider implements HelpTocIdProvider {
        @Override
        @NotNull
        public String getIdOfElement(@NotNull ModelTagElement element) {
            if (element instanceof TocElement tocElement) {
                @Nullable String elementId = getTocElementTopic(tocElement);
                if (elementId != null) return elementId;
            }

            return element.getId();
        }

        @Nullable
        private static String getTocElementTopic(@NotNull TocElement tocElement) {
            String topic = tocElement.getTopic();
            if (topic == null) return null;

            // Only these two extensions are removed, and only after the last dot: "intro.v2.md"
            // gives "intro.v2", while "intro.txt" is returned whole.
            if (topic.endsWith(".topic") || topic.endsWith(".md")) {
                return StringUtil.substringBeforeLast(topic, ".");
            }

            return topic;
        }
    }
}
