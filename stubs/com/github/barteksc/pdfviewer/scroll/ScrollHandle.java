// Stand-in for barteksc AndroidPdfViewer's ScrollHandle (the library is not on Maven Central).
package com.github.barteksc.pdfviewer.scroll;

/**
 * The page scroll handle a PDFView can show; the stand-in PDFView keeps it and draws none.
 */
public interface ScrollHandle {
}
