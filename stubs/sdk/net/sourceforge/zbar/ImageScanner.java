// Replacement of ZBar for this app: finds a QR code in a grey camera frame by handing on to ZXing's
// QR code reader.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    // ZXing needs no density setting
    public void setConfig(int symbology, int config, int value) {
    }

    // the number of codes found
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            symbols.add(new Symbol(Symbol.QRCODE, text));
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
