// Stand-in for the zbar scanner's BarcodeFormat (me.dm7): the symbol types a scan may be limited to, by ZBar id.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    QRCODE(64);

    private final int id;

    BarcodeFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The format with this id, or null when there is none. */
    public static BarcodeFormat getFormatById(int id) {
        for (BarcodeFormat format : values()) {
            if (format.id == id) {
                return format;
            }
        }
        return null;
    }
}
