package stardust.project.dom.content;

import com.intellij.util.xml.NamedEnum;

/**
 * Render modes for screenshots. Each constant's string is the exact attribute value written in
 * XML.
 */
public enum ScreenshotRenderMode implements NamedEnum {
    /**
     * Renders the screenshot into one image with pixel-perfect merging
     */
    JOINED("joined"),
    /**
     * Renders parts of the screenshot as separate images to provide flexibility in design
     */
    SEPARATED("separated");

    ScreenshotRenderMode(String value) {
        this.value = value;
    }

    private final String value;
    @Override
    public String getValue() {
        return value;
    }
}
