/*
 * Stand-in for android-pdf-viewer (barteksc) PDFView, which no registry serves (the real one
 * renders through a native pdfium build). fromFile(File) gives the library's Configurator:
 * enableSwipe, swipeHorizontal, enableDoubletap, defaultPage, onLoad, onPageChange,
 * enableAnnotationRendering, password, scrollHandle, load.
 * It opens the file, counts its pages from the file (android.graphics.pdf.PdfRenderer, or the
 * document's page tree where no renderer is at hand), reports load and page changes, and draws
 * one page at a time fitted to the view; a swipe turns the page, a double tap zooms 2x.
 * load() runs at once and throws when the file is not a readable PDF.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.regex.Pattern;

/**
 * A Configurator gathers the fromFile settings, and load copies them into the view, opens the file
 * with PdfRenderer when it can and otherwise counts pages with countPages, then fires onLoad and
 * onPageChange; onDraw draws the current page from a bitmap cached per page and view size. Unlike
 * the library, which lays every page out in one scrolling strip drawn by pdfium, this view holds a
 * single page at a time.
 */
public class PDFView extends View {

    private File file;
    private boolean swipe = true, horizontal, doubleTap = true;
    private OnLoadCompleteListener onLoad;
    private OnPageChangeListener onPageChange;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private float zoom = 1f, zoomX, zoomY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(32f);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!swipe || e1 == null) {
                    return false;
                }
                float d = horizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                if (Math.abs(d) < 50) {
                    return false;
                }
                showPage(d < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTap) {
                    return false;
                }
                zoom = zoom > 1f ? 1f : 2f;
                zoomX = e.getX();
                zoomY = e.getY();
                invalidate();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true, horizontal, doubleTap = true;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            horizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            doubleTap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** Annotations are drawn as the platform renderer draws them. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Only unprotected documents open; the password is not used. */
        public Configurator password(String password) {
            // The library passes the password to pdfium so that encrypted documents can open; this
            // stub drops it.
            return this;
        }

        /** No scroll handle is drawn. */
        public Configurator scrollHandle(ScrollHandle handle) {
            // The library attaches and shows the handle it is given; this stub drops it.
            return this;
        }

        public void load() {
            // The library opens and renders on a background task, returns at once and reports a
            // failure to an onError listener; here the file is opened and both callbacks have run
            // before load returns, and a failure throws IllegalStateException out of this call.
            PDFView.this.load(this);
        }
    }

    private void load(Configurator config) {
        recycle();
        file = config.file;
        swipe = config.swipe;
        horizontal = config.horizontal;
        doubleTap = config.doubleTap;
        onLoad = config.onLoad;
        onPageChange = config.onPageChange;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pageCount = renderer.getPageCount();
                if (pageCount <= 0) {
                    recycle();
                }
            } catch (Throwable e) {
                // No platform renderer for this file or runtime: count from the page tree.
                recycle();
            }
        }
        if (renderer == null) {
            try {
                pageCount = countPages(file);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open PDF " + file, e);
            }
        }
        currentPage = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        zoom = 1f;
        if (onLoad != null) {
            onLoad.loadComplete(pageCount);
        }
        if (onPageChange != null) {
            onPageChange.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    /**
     * The page count from the document's page tree: the largest /Count of a /Type /Pages node
     * (the root's), else the number of /Type /Page nodes. Compressed object streams are inflated
     * and searched too.
     */
    static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file");
        }
        text = text + objectStreams(text, data);
        int count = 0;
        Matcher pages = Pattern.compile("/Type\\s*/Pages\\b").matcher(text);
        while (pages.find()) {
            String dict = enclosingDictionary(text, pages.start());
            Matcher m = Pattern.compile("/Count\\s+(\\d+)").matcher(dict);
            if (m.find()) {
                count = Math.max(count, Integer.parseInt(m.group(1)));
            }
        }
        if (count == 0) {
            Matcher page = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(text);
            while (page.find()) {
                count++;
            }
        }
        if (count == 0) {
            throw new IOException("No pages found");
        }
        return count;
    }

    /**
     * The top level of the << >> dictionary holding pos, its nested dictionaries left out.
     */
    private static String enclosingDictionary(String text, int pos) {
        int depth = 0, start = -1;
        for (int i = pos - 1; i > 0; i--) {
            if (text.startsWith(">>", i - 1)) {
                depth++;
                i--;
            } else if (text.startsWith("<<", i - 1)) {
                if (depth == 0) {
                    start = i + 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        depth = 0;
        for (int i = start; i < text.length() - 1; i++) {
            if (text.startsWith("<<", i)) {
                depth++;
                i++;
            } else if (text.startsWith(">>", i)) {
                if (depth == 0) {
                    break;
                }
                depth--;
                i++;
            } else if (depth == 0) {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }

    /**
     * The inflated text of the document's compressed object streams (/ObjStm, FlateDecode), where
     * newer files keep their page tree.
     */
    private static String objectStreams(String text, byte[] data) throws IOException {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("/Type\\s*/ObjStm").matcher(text);
        while (m.find()) {
            int start = text.indexOf("stream", m.end());
            int end = start < 0 ? -1 : text.indexOf("endstream", start);
            if (end < 0) {
                continue;
            }
            start += "stream".length();
            if (text.charAt(start) == '\r') {
                start++;
            }
            if (text.charAt(start) == '\n') {
                start++;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data, start, end - start);
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = inflater.inflate(buf)) > 0) {
                    out.append(new String(buf, 0, n, "ISO-8859-1"));
                }
            } catch (DataFormatException ignored) {
                // Not a Flate stream: skipped.
            } finally {
                inflater.end();
            }
            out.append('\n');
        }
        return out.toString();
    }

    private void showPage(int page) {
        if (page < 0 || page >= pageCount || page == currentPage) {
            return;
        }
        currentPage = page;
        zoom = 1f;
        if (onPageChange != null) {
            onPageChange.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only flings and double taps are recognised here, while the library also scrolls by drag
        // and zooms by pinch.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (file == null || pageCount == 0 || getWidth() == 0) {
            return;
        }
        canvas.save();
        canvas.scale(zoom, zoom, zoomX, zoomY);
        Bitmap bitmap = pageBitmap();
        if (bitmap != null) {
            float left = (getWidth() - bitmap.getWidth()) / 2f;
            float top = Math.max(0, (getHeight() - bitmap.getHeight()) / 2f);
            canvas.drawBitmap(bitmap, left, top, null);
        } else {
            // Without a renderer the page shows as a blank sheet with its number.
            float w = getWidth() * 0.9f, h = Math.min(getHeight() * 0.9f, w * 1.414f);
            float left = (getWidth() - w) / 2f, top = (getHeight() - h) / 2f;
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + w, top + h, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
        canvas.restore();
    }

    private Bitmap pageBitmap() {
        if (renderer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (pageBitmap != null && bitmapPage == currentPage) {
            return pageBitmap;
        }
        try {
            PdfRenderer.Page page = renderer.openPage(currentPage);
            if (page.getWidth() <= 0 || page.getHeight() <= 0) {
                page.close();
                return null;
            }
            float scale = Math.min((float) getWidth() / page.getWidth(),
                    getHeight() > 0 ? (float) getHeight() / page.getHeight() : Float.MAX_VALUE);
            int w = Math.max(1, (int) (page.getWidth() * scale));
            int h = Math.max(1, (int) (page.getHeight() * scale));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = bitmap;
            bitmapPage = currentPage;
        } catch (RuntimeException e) {
            return null;
        }
        return pageBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapPage = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void recycle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && renderer != null) {
            try {
                renderer.close();
            } catch (RuntimeException ignored) {
            }
        }
        renderer = null;
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        bitmapPage = -1;
    }
}
