// Stand-in for Minecraft's class_1011 (NativeImage): an image decoded with javax.imageio that keeps its pixels and size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 {
    public final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        return new class_1011(image);
    }

    public int method_4307() {
        return this.image.getWidth();
    }

    public int method_4323() {
        return this.image.getHeight();
    }
}
