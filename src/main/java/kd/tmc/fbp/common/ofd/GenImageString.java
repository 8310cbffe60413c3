/*
 * Turns the bytes of an OFD image resource into base64 PNG text for a data URL in the page SVG.
 */
package kd.tmc.fbp.common.ofd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class GenImageString {

    /**
     * Returns the image as base64 PNG text. PNG bytes are encoded as they are; other formats are
     * decoded and written again as PNG through ImageIO. An image ImageIO cannot decode gives "".
     *
     * @param imageBytes image file content
     * @param extension file extension of the image resource, without the dot
     */
    public static String getImageBase64(byte[] imageBytes, String extension) {
        if ("png".equalsIgnoreCase(extension)) {
            return Base64.getEncoder().encodeToString(imageBytes);
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
            if (image == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
