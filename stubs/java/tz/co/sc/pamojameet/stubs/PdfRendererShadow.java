/*
 * Finds pages by scanning each indirect object's text for a Page or Pages type. A Pages object's
 * MediaBox becomes the size for later pages without their own. Page shadows look their size up by
 * index in the renderer shadow's list.
 */
package tz.co.sc.pamojameet.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the platform's PDF renderer under Robolectric, which has none: a shadow of PdfRenderer that reads
 * the page count and each page's size (its MediaBox, or the page tree's, in points) from the PDF file itself, and
 * pages that render as blank white.
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]");

    @RealObject private PdfRenderer real;
    private ParcelFileDescriptor input;
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) throw new IOException("not a PDF file");
        int[] inherited = {612, 792};
        List<String> pages = new ArrayList<>();
        Matcher m = OBJECT.matcher(pdf);
        while (m.find()) {
            String body = m.group(1);
            if (PAGES.matcher(body).find()) inherited = box(body, inherited);
            else if (PAGE.matcher(body).find()) pages.add(body);
        }
        for (String page : pages) sizes.add(box(page, inherited));
    }

    private static int[] box(String dict, int[] fallback) {
        Matcher b = BOX.matcher(dict);
        if (!b.find()) return fallback;
        double w = Double.parseDouble(b.group(3)) - Double.parseDouble(b.group(1));
        double h = Double.parseDouble(b.group(4)) - Double.parseDouble(b.group(2));
        return new int[] {(int) Math.round(Math.abs(w)), (int) Math.round(Math.abs(h))};
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The platform renderer also refuses to open a page while another is still open; this stub
        // does not check that.
        if (index < 0 || index >= sizes.size()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        input.close();
    }

    /** A page of the stand-in renderer: its size from the file, rendered blank. */
    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            int[] size = ((PdfRendererShadow) Shadow.extract(renderer)).sizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {}
    }
}
