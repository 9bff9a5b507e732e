// Stand-in for AndroidPdfViewer's PDFView (the library is not served): a plain view that shows a
// PDF file's pages one below the other at the view's width, rendered by android.graphics.pdf
// .PdfRenderer where that works; otherwise the pages are counted from the file and shown as blank
// sheets. Dragging scrolls. Reports loading to the OnLoadCompleteListener (on the main thread, after
// load()) and each drawing to the OnDrawListener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    /** Height over width of an A4 page, used when the file's page size can't be read. */
    private static final float A4_RATIO = 842f / 595f;

    private File file;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnDrawListener onDrawListener;
    private int pageCount;
    private float pageRatio = A4_RATIO;
    private Bitmap[] pages = new Bitmap[0];
    private final Paint paint = new Paint();
    private float lastTouchY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnDrawListener onDraw;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(file, onLoad, onDraw);
        }
    }

    private void load(File file, OnLoadCompleteListener onLoad, OnDrawListener onDraw) {
        this.file = file;
        this.onLoadCompleteListener = onLoad;
        this.onDrawListener = onDraw;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            pageCount = renderer.getPageCount();
            if (pageCount > 0) {
                try (PdfRenderer.Page page = renderer.openPage(0)) {
                    if (page.getWidth() > 0) {
                        pageRatio = (float) page.getHeight() / page.getWidth();
                    }
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "PdfRenderer failed: " + e);
        }
        // PdfRenderer needs the platform's native PDF library; without it (none or 0 pages), the
        // pages are counted from the file.
        if (pageCount == 0) {
            pageCount = countPages(file);
        }
        renderPages();
        requestLayout();
        invalidate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
        });
    }

    /** Counts the page objects ("/Type /Page", not "/Pages") of an uncompressed PDF. */
    private static int countPages(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file, e);
            return 0;
        }
    }

    private void renderPages() {
        int width = getWidth();
        if (file == null || width == 0 || pageCount == 0) {
            return;
        }
        Bitmap[] rendered = new Bitmap[pageCount];
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < pageCount; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.round(width * pageRatio), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    rendered[i] = bitmap;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "pages shown blank: " + e);
        }
        pages = rendered;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            renderPages();
        }
    }

    private float pageHeight() {
        return getWidth() * pageRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pageHeight = pageHeight();
        for (int i = 0; i < pageCount; i++) {
            if (i < pages.length && pages[i] != null) {
                canvas.drawBitmap(pages[i], 0, i * pageHeight, paint);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, i * pageHeight, getWidth(), (i + 1) * pageHeight - 2, paint);
            }
        }
        if (onDrawListener != null && pageCount > 0) {
            int displayedPage = Math.min(pageCount - 1, (int) (getScrollY() / Math.max(1f, pageHeight)));
            // The listener measures y from the document's top and x from the displayed page,
            // shifted left by displayedPage page widths.
            canvas.save();
            canvas.translate(displayedPage * getWidth(), 0);
            onDrawListener.onLayerDrawn(canvas, getWidth(), pageHeight, displayedPage);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int maxScroll = Math.max(0, Math.round(pageCount * pageHeight()) - getHeight());
            int y = Math.round(getScrollY() + lastTouchY - event.getY());
            scrollTo(0, Math.max(0, Math.min(maxScroll, y)));
        }
        lastTouchY = event.getY();
        return true;
    }
}
