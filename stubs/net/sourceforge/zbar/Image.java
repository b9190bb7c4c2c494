// Stand-in for ZBar's Image: a picture to scan, as "RGB4" (one ARGB int a pixel) or "Y800"
// (one luminance byte a pixel). convert("Y800") gives the luminance picture the scanner reads.
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private int[] intData;
    private byte[] byteData;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setData(int[] data) {
        this.intData = data;
    }

    public void setData(byte[] data) {
        this.byteData = data;
    }

    byte[] getLuminance() {
        return byteData;
    }

    /** The picture in another format; only "Y800" is known. */
    public Image convert(String format) {
        if (!"Y800".equals(format)) {
            throw new UnsupportedOperationException("cannot convert to " + format);
        }
        Image converted = new Image(width, height, format);
        // Bytes are passed on unchanged whatever the image's own format, so a scan reads right
        // only when the data starts with width*height luminance bytes. ZBar's native convert
        // changes the data between formats.
        if (byteData != null) {
            converted.setData(byteData);
            return converted;
        }
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < luminance.length; i++) {
            int pixel = intData[i];
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            luminance[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        converted.setData(luminance);
        return converted;
    }
}
