package bookshopstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Cover pictures as PNG at the width a request asks for. A catalogue cover is drawn in the book's
 * own colour, 9 wide to 16 tall like the app's image views; an uploaded photo is scaled to the
 * width, keeping its shape.
 */
class Covers {
    static final int DEFAULT_WIDTH = 200;
    private static final int MIN_WIDTH = 16;
    private static final int MAX_WIDTH = 1200;

    static int width(int requested) {
        if (requested <= 0) return DEFAULT_WIDTH;
        return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, requested));
    }

    static byte[] cover(int rgb, int requestedWidth) throws IOException {
        int width = width(requestedWidth);
        int height = width * 16 / 9;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(rgb);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        // A darker spine on the left and a lighter label band where a title would sit.
        g.setColor(color.darker());
        g.fillRect(0, 0, Math.max(2, width / 12), height);
        g.setColor(color.brighter());
        g.fillRect(width / 6, height / 5, width * 2 / 3, Math.max(2, height / 8));
        g.dispose();
        return png(image);
    }

    /**
     * Null when the data is no picture that ImageIO can read.
     */
    static byte[] scaled(byte[] data, int requestedWidth) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (source == null) return null;
        int width = width(requestedWidth);
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
