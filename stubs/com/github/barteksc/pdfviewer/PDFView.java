// Stand-in for barteksc AndroidPdfViewer's PDFView (the library is not on Maven Central): it hands
// the file on to Android's PdfRenderer and shows the pages one under another in a vertical list.
// Only the members the project calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;

public class PDFView extends RecyclerView {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int pageCount;
    /**
     * The options of the last load, kept as they were given.
     */
    private boolean swipeEnabled;
    /**
     * Ignored: pages always scroll vertically, whereas the library lays them out side by side when
     * this is true.
     */
    private boolean horizontal;
    private boolean doubletapEnabled;
    private int defaultPage;
    private boolean annotationRendering;
    /**
     * Never passed on: PdfRenderer throws on a password-protected PDF, so such a file loads as
     * zero pages, where the library would open it with this password.
     */
    private String password;
    private ScrollHandle scrollHandle;
    private boolean antialiasing;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new PageAdapter());
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void recycle() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
        pageCount = 0;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Opens the file synchronously on the caller's thread, whereas the library decodes it in the
     * background; a failure leaves zero pages and no error callback.
     */
    private void load(File file) {
        recycle();
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (Exception | LinkageError e) {
            // LinkageError: a host without the native PDF renderer (Robolectric) shows no pages.
            e.printStackTrace();
            recycle();
        }
        getAdapter().notifyDataSetChanged();
        if (defaultPage > 0 && defaultPage < pageCount) {
            scrollToPosition(defaultPage);
        }
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipeEnabled = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            PDFView.this.horizontal = horizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            doubletapEnabled = enable;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotationRendering = enable;
            return this;
        }

        public Configurator password(String pwd) {
            password = pwd;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        public void load() {
            PDFView.this.load(file);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            view.setImageBitmap(null);
            if (renderer == null) {
                return;
            }
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                // Annotation rendering maps onto PdfRenderer's print mode; each page is rendered
                // at full view width on the main thread when bound, with no zooming, unlike the
                // library.
                page.render(bitmap, null, null, annotationRendering
                        ? PdfRenderer.Page.RENDER_MODE_FOR_PRINT : PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                view.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
