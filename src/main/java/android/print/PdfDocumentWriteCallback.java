package android.print;

/**
 * Result of writing a print document to a PDF file with {@link PdfPrint}.
 */
public interface PdfDocumentWriteCallback {

    void onWriteComplete();

    void onWriteCancelled();

    void onWriteFailed(CharSequence error);
}
