/*
 * Runs after Jackson deserializes an IconInfo and turns its Base64 bytes attribute into a Swing
 * icon, changing and returning the same object.
 */
package nebula.core.project.icons;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.intellij.icons.AllIcons;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconInfoAfter extends StdConverter<IconInfo, IconInfo> {
    @Override
    public IconInfo convert(IconInfo deserialized) {
        try {
            if (deserialized.bytes != null) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(deserialized.bytes)));
                // ImageIO.read returns null when no installed reader accepts the data, so the
                // question-dialog icon stands in; without bytes, icon stays null.
                deserialized.icon = image == null ? AllIcons.General.QuestionDialog : new ImageIcon(image);
            }
        } catch (IOException | IllegalArgumentException ioe) {
            ioe.printStackTrace();
            deserialized.icon = AllIcons.General.QuestionDialog;
        }
        return deserialized;
    }
}
