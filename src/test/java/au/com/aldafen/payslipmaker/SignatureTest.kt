/*
 * Robolectric tests for SignatureActivity, reached from the home screen through the pay stub
 * editor as a user would. Results are read from the static NewPayStubActivity.payStub and from the
 * editor's signatureTitle view. Drawing is checked by rendering views or decoded bytes to bitmaps
 * and counting pixels that match colour tests.
 */
package au.com.aldafen.payslipmaker

import android.app.*
import android.content.*
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import au.com.aldafen.sharedliberaray.Helper
import au.com.aldafen.sharedliberaray.Template_Selector
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SignatureTest {
    private lateinit var editor: NewPayStubActivity
    /**
     * Set only by open(), which each test calls first.
     */
    private lateinit var sig: SignatureActivity

    // Home -> new pay stub -> tap its signature row -> the signature screen it starts
    private fun open() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_new_pay_stub).performClick()
        editor = Robolectric.buildActivity(NewPayStubActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        editor.signatureTitle.performClick()
        sig = Robolectric.buildActivity(SignatureActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
    }

    private fun <T : View> v(id: Int) = sig.findViewById<T>(id)

    private fun stroke() {
        val d = v<View>(R.id.signature_details)
        // Every event has down and event time 0. The points run from (20,10) to (200,100), since y
        // is half of x, which draws one line across the pad.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 200f)
            .forEach { (a, x) -> d.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, x / 2, 0)) }
    }

    /**
     * Scans every column and row, so the cost grows with the bitmap's area.
     */
    private fun Bitmap.count(p: (Int) -> Boolean) = (0 until width).sumOf { x -> (0 until height).count { y -> p(getPixel(x, y)) } }
    /**
     * Nearly opaque with luminance under 0.3 counts as ink; red needs a strong red channel with
     * little green.
     */
    private val dark = { c: Int -> Color.alpha(c) > 200 && Color.luminance(c) < 0.3f }
    private val red = { c: Int -> Color.red(c) > 200 && Color.green(c) < 80 }
    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    private fun shot(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test fun drawTitleAndDone() {
        open()
        stroke()
        v<EditText>(R.id.signature_title).setText("Manager")
        v<SwitchCompat>(R.id.signature_switch).performClick()
        val date = v<EditText>(R.id.sign_date_pick).text.toString()
        v<View>(R.id.signature_done_btn).performClick()
        val p = NewPayStubActivity.payStub
        assertTrue(sig.isFinishing)
        assertEquals("Manager", p.signatureTitle)
        assertEquals("Manager", editor.signatureTitle.text.toString())
        assertTrue(p.showSignature)
        assertEquals(date, Helper().dateToString(p.signatureDate))
        // 0x89 is the first byte of the PNG signature, so the saved signature is PNG-encoded.
        assertEquals(0x89.toByte(), p.signatureBytes[0])
        assertTrue(BitmapFactory.decodeByteArray(p.signatureBytes, 0, p.signatureBytes.size).count(dark) > 50)
    }

    @Test fun galleryImageUnderDrawingAndClear() {
        open()
        v<View>(R.id.sign_add_image).performClick()
        val req = shadowOf(sig).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, req.intent.action)
        val f = File.createTempFile("pick", ".png")
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, f.outputStream())
        // Delivers a 40 by 40 red PNG as the picked image, the way a gallery result arrives.
        shadowOf(sig).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        stroke()
        val d = v<View>(R.id.signature_details)
        val before = shot(d)
        // Red and ink in one rendering show the picture sits under the stroke.
        assertTrue(before.count(red) > 100 && before.count(dark) > 50)
        v<View>(R.id.sign_clear_image).performClick()
        val after = shot(d)
        // Clearing removes both the picked image and the drawing.
        assertEquals(0, after.count(red) + after.count(dark))
    }

    @Test fun datePickerAndDocumentDate() {
        open()
        val match = v<SwitchCompat>(R.id.signature_date_match)
        val field = v<EditText>(R.id.sign_date_pick)
        // Turns matching off so the date picker row is shown.
        if (match.isChecked) match.performClick()
        assertEquals(View.VISIBLE, v<View>(R.id.date_layout).visibility)
        field.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 2, 15) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only year, month (2 is March) and day are set; the time of day stays as now.
        val picked = Helper().dateToString(Calendar.getInstance().apply { set(2024, 2, 15) }.time)
        assertEquals(picked, field.text.toString())
        match.performClick()
        assertEquals(View.GONE, v<View>(R.id.date_layout).visibility)
        // Turning matching on hides the picker and copies the pay stub's own date into the field.
        assertEquals(Helper().dateToString(NewPayStubActivity.payStub.date), field.text.toString())
    }

    @Test fun backSkipsCompletion() {
        open()
        v<EditText>(R.id.signature_title).setText("Boss")
        v<View>(R.id.signature_back_btn).performClick()
        assertTrue(sig.isFinishing)
        // Back leaves the pay stub untouched, so its title stays empty.
        assertEquals("", NewPayStubActivity.payStub.signatureTitle)
        assertNotEquals("Boss", editor.signatureTitle.text.toString())
    }

    @Test fun restoredInNewProcessCloses() {
        // A killed process is restored without the statics start() sets: each such screen closes
        listOf(SignatureActivity::class.java to "signature", NewPayEarning::class.java to "paystubItem",
            CommentsActivity::class.java to "comments", CompanyProfile::class.java to "completion",
            Template_Selector::class.java to "completion").forEach { (c, f) ->
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
            assertTrue(Robolectric.buildActivity(c).setup().get().isFinishing)
        }
    }
}
