package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Writes what a PrintDocumentAdapter (e.g. a WebView's) renders into a PDF file, without the
 * system print dialog. It sits in the android.print package because the layout and write result
 * callbacks of PrintDocumentAdapter can only be built from there.
 */
public class PdfPrint {

    private static final PrintAttributes PRINT_ATTRIBUTES = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build();

    public void print(final PdfDocumentWriteCallback callback, final PrintDocumentAdapter printAdapter, final File file) {
        printAdapter.onLayout(null, PRINT_ATTRIBUTES, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor output;
                try {
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                    return;
                }

                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        closeOutput(output);
                        callback.onWriteComplete();
                    }

                    @Override
                    public void onWriteCancelled() {
                        closeOutput(output);
                        callback.onWriteCancelled();
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        closeOutput(output);
                        callback.onWriteFailed(error);
                    }
                });
            }

            @Override
            public void onLayoutCancelled() {
                callback.onWriteCancelled();
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onWriteFailed(error);
            }
        }, null);
    }

    private static void closeOutput(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
