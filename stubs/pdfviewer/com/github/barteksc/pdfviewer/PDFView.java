/*
 * Stand-in for android-pdf-viewer 2.x (com.github.barteksc.pdfviewer.PDFView), which no registry here
 * serves. A plain PDF view: load() copies the document to a cache file off the main thread, opens it with
 * android.graphics.pdf.PdfRenderer and shows every page as an image as wide as the view, one under the
 * other in a scroll view (or side by side when swiped horizontally). Where PdfRenderer cannot run (a host
 * without it), each page is shown as a plain "Page n / count" row, the pages counted in the file.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> pageBitmaps = new ArrayList<Bitmap>();
    private LinearLayout pagesLayout;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private File documentFile;
    private int renderedWidth;
    private int plainPageCount;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts setting up a document read from stream (read when load() is called). */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Draws the pages again as wide as the view. */
    public void fitToWidth() {
        // The method does nothing until a PdfRenderer is open, so it has no effect in the text-row
        // fallback or before load() has finished.
        if (renderer == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && width != renderedWidth) {
            renderPages(width);
        }
    }

    /** Closes the document and frees the page images. */
    private void recycle() {
        removeAllViews();
        pagesLayout = null;
        for (Bitmap bitmap : pageBitmaps) {
            bitmap.recycle();
        }
        pageBitmaps.clear();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // closed either way
            }
            descriptor = null;
        }
        if (documentFile != null) {
            documentFile.delete();
            documentFile = null;
        }
        renderedWidth = 0;
        plainPageCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** Renders each page to a bitmap width px wide; returns the first page's size. */
    private float[] renderPages(int width) {
        for (Bitmap bitmap : pageBitmaps) {
            bitmap.recycle();
        }
        pageBitmaps.clear();
        pagesLayout.removeAllViews();
        float[] firstSize = {0, 0};
        for (int n = 0; n < renderer.getPageCount(); n++) {
            PdfRenderer.Page page = renderer.openPage(n);
            int height = Math.max(1, Math.round(width * page.getHeight() / (float) page.getWidth()));
            // Each page is kept as one full-width ARGB bitmap for as long as the document is
            // shown, rather than rendered in parts from a cache as android-pdf-viewer does. As an
            // example, a long document at 1080 px wide holds every page's pixels in memory at
            // once.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageBitmaps.add(bitmap);
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            pagesLayout.addView(image, new LinearLayout.LayoutParams(width, height));
            if (n == 0) {
                firstSize[0] = width;
                firstSize[1] = height;
            }
        }
        renderedWidth = width;
        return firstSize;
    }

    /** The number of page objects in the PDF file (0 if it holds none or cannot be read). */
    private static int countPages(File file) {
        try {
            byte[] bytes = new byte[(int) file.length()];
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            Matcher pages = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(new String(bytes, "ISO-8859-1"));
            int count = 0;
            while (pages.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Copies the stream to a file in the cache folder (PdfRenderer needs a seekable file). */
    private File copyToCache(InputStream stream) throws IOException {
        File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            stream.close();
        }
        return file;
    }

    public class Configurator {

        private final InputStream stream;
        private OnRenderListener renderListener;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;
        private boolean swipeHorizontal;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onRender(OnRenderListener listener) {
            renderListener = listener;
            return this;
        }

        /** Pages side by side (true) or one under the other (false). */
        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        /** Reads and opens the document off the main thread, then shows its pages. */
        public void load() {
            recycle();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = null;
                    try {
                        file = copyToCache(stream);
                        final File document = file;
                        final ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        final PdfRenderer opened = new PdfRenderer(fd);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                documentFile = document;
                                descriptor = fd;
                                renderer = opened;
                                show();
                            }
                        });
                    } catch (final Throwable t) {
                        // android-pdf-viewer reports a document it cannot open through the onError
                        // listener. Here, if the copied file can be read and holds at least one
                        // page object, the error is dropped and the text rows are shown instead,
                        // so onError is called only when the copy failed or no page was found.
                        final int count = file == null ? 0 : countPages(file);
                        if (count > 0) {
                            final File document = file;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    documentFile = document;
                                    plainPageCount = count;
                                    showPlain();
                                }
                            });
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (errorListener != null) {
                                    errorListener.onError(t);
                                }
                            }
                        });
                    }
                }
            }, "PDFView-load").start();
        }

        /** One plain row per page, where PdfRenderer cannot draw them. */
        private void showPlain() {
            LinearLayout rows = new LinearLayout(getContext());
            rows.setOrientation(LinearLayout.VERTICAL);
            for (int n = 1; n <= plainPageCount; n++) {
                android.widget.TextView row = new android.widget.TextView(getContext());
                row.setText("Page " + n + " / " + plainPageCount);
                row.setPadding(24, 24, 24, 24);
                rows.addView(row);
            }
            ScrollView scroller = new ScrollView(getContext());
            scroller.addView(rows);
            addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (loadListener != null) {
                loadListener.loadComplete(plainPageCount);
            }
            if (renderListener != null) {
                // In this fallback the listener gets the view width and a page height of 0, not a
                // rendered page's size.
                renderListener.onInitiallyRendered(plainPageCount, getWidth(), 0);
            }
        }

        private void show() {
            pagesLayout = new LinearLayout(getContext());
            pagesLayout.setOrientation(swipeHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // Plain scroll views give only scrolling; the pinch zoom and double-tap zoom of
            // android-pdf-viewer's PDFView are absent.
            FrameLayout scroller = swipeHorizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            scroller.addView(pagesLayout);
            addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (loadListener != null) {
                loadListener.loadComplete(renderer.getPageCount());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (renderer == null) {
                        return;
                    }
                    int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
                    float[] size = renderPages(width);
                    if (renderListener != null) {
                        renderListener.onInitiallyRendered(renderer.getPageCount(), size[0], size[1]);
                    }
                }
            });
        }
    }
}
