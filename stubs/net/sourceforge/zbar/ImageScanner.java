// Stand-in for ZBar's ImageScanner: scans a "Y800" picture for barcodes, the decoding done by
// zxing (QR codes first, then the other formats); no native library.
package net.sourceforge.zbar;

import com.dtr.zbar.build.ZBarDecoder;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {

    private final Map<String, Integer> config = new HashMap<String, Integer>();
    private SymbolSet results = new SymbolSet();

    /** Keeps the setting; zxing reads every line, so densities change nothing. */
    public void setConfig(int symbology, int setting, int value) {
        config.put(symbology + ":" + setting, value);
    }

    /** The number of barcodes found, 0 when none; they are read with getResults(). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        String text = new ZBarDecoder().decodeCrop(image.getLuminance(), image.getWidth(), image.getHeight(),
                0, 0, image.getWidth(), image.getHeight());
        if (text != null) {
            // At most one barcode is found per scan here, while ZBar's scanner reports every
            // symbol it finds in the image.
            results.add(new Symbol(text));
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
