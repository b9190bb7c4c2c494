// Stand-in for ZBar's Symbol: one decoded barcode and its text.
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    /**
     * Only the text is kept. ZBar's Symbol also gives the symbology type, quality and location.
     */
    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
