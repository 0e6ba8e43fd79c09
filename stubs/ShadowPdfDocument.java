// Stand-in (stubs/): Robolectric lacks PdfDocument's native renderer; this shadow replaces it in every run.
package au.com.aldafen.payslipmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for PdfDocument's missing natives (needs @GraphicsMode(NATIVE)): each page is
 * drawn into a Bitmap through a real native canvas, and writeTo emits a PDF with one image per page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  static final float SCALE = 2f; // pixels per PDF point
  private static long next = 1;
  private static final Map<Long, List<Bitmap>> docs = new HashMap<>();
  private static final Map<Long, Bitmap> current = new HashMap<>();

  @Implementation
  protected long nativeCreateDocument() {
    synchronized (docs) {
      long id = next++;
      docs.put(id, new ArrayList<>());
      return id;
    }
  }

  @Implementation
  protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
    // Pages become white bitmaps at SCALE pixels per point, drawn through a native canvas scaled
    // by SCALE, so callers still draw in points. The platform PdfDocument keeps page drawing as
    // vector PDF content instead.
    Bitmap bmp = Bitmap.createBitmap(Math.round(w * SCALE), Math.round(h * SCALE), Bitmap.Config.ARGB_8888);
    bmp.eraseColor(Color.WHITE);
    synchronized (docs) {
      current.put(doc, bmp);
    }
    try {
      Method init = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
      init.setAccessible(true);
      long canvas = (long) init.invoke(null, bmp.getNativeInstance());
      Method scale = Canvas.class.getDeclaredMethod("nScale", long.class, float.class, float.class);
      scale.setAccessible(true);
      scale.invoke(null, canvas, SCALE, SCALE);
      return canvas;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected void nativeFinishPage(long doc) {
    synchronized (docs) {
      docs.get(doc).add(current.remove(doc));
    }
  }

  @Implementation
  protected void nativeClose(long doc) {
    synchronized (docs) {
      docs.remove(doc);
      current.remove(doc);
    }
  }

  @Implementation
  protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
    List<Bitmap> pages;
    synchronized (docs) {
      pages = new ArrayList<>(docs.get(doc));
    }
    Pdf pdf = new Pdf();
    int n = pages.size();
    // objects: 1 catalog, 2 pages, then per page: page, contents, image
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < n; i++) kids.append(3 + 3 * i).append(" 0 R ");
    pdf.obj("<< /Type /Catalog /Pages 2 0 R >>".getBytes(StandardCharsets.ISO_8859_1));
    pdf.obj(("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>").getBytes(StandardCharsets.ISO_8859_1));
    for (int i = 0; i < n; i++) {
      Bitmap bmp = pages.get(i);
      float pw = bmp.getWidth() / SCALE, ph = bmp.getHeight() / SCALE;
      int pageObj = 3 + 3 * i;
      pdf.obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph + "] /Contents " + (pageObj + 1)
          + " 0 R /Resources << /XObject << /Im0 " + (pageObj + 2) + " 0 R >> >> >>").getBytes(StandardCharsets.ISO_8859_1));
      pdf.stream("", ("q " + pw + " 0 0 " + ph + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1));
      // Each page is written as one full-page RGB image without alpha, so text in this output
      // cannot be selected or searched, unlike the platform's PDF.
      pdf.stream("/Type /XObject /Subtype /Image /Width " + bmp.getWidth() + " /Height " + bmp.getHeight()
          + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgbDeflated(bmp));
    }
    out.write(pdf.finish());
  }

  private static byte[] rgbDeflated(Bitmap bmp) throws IOException {
    int w = bmp.getWidth(), h = bmp.getHeight();
    int[] px = new int[w * h];
    bmp.getPixels(px, 0, w, 0, 0, w, h);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) {
      byte[] row = new byte[w * 3];
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
          int c = px[y * w + x];
          row[3 * x] = (byte) (c >> 16);
          row[3 * x + 1] = (byte) (c >> 8);
          row[3 * x + 2] = (byte) c;
        }
        z.write(row);
      }
    }
    return bytes.toByteArray();
  }

  /** Minimal PDF writer with a correct xref table. */
  private static final class Pdf {
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    final List<Integer> offsets = new ArrayList<>();

    Pdf() {
      raw("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
    }

    void raw(String s) {
      byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
      buf.write(b, 0, b.length);
    }

    void obj(byte[] body) {
      offsets.add(buf.size());
      raw(offsets.size() + " 0 obj\n");
      buf.write(body, 0, body.length);
      raw("\nendobj\n");
    }

    void stream(String dict, byte[] data) {
      offsets.add(buf.size());
      raw(offsets.size() + " 0 obj\n<< " + dict + "/Length " + data.length + " >>\nstream\n");
      buf.write(data, 0, data.length);
      raw("\nendstream\nendobj\n");
    }

    byte[] finish() {
      int xref = buf.size();
      raw("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
      for (int off : offsets) raw(String.format("%010d 00000 n \n", off));
      raw("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
      return buf.toByteArray();
    }
  }
}
