/*
 * Runs whole pay stub flows under Robolectric. Home opens the pay stub screen, which opens the
 * company profile, item editor, comments and signature screens, each built from the intent the
 * previous screen recorded. Tests put saved data in through DatabaseHandler and SettingsModel
 * before opening. They then check the visible rows, totals, payStub fields, database records, the
 * written PDF and the share intent. Field a holds the pay stub screen opened most recently, and
 * dialogs are reached through ShadowDialog's latest dialog, so each helper acts on whichever
 * dialog showed last.
 */
package au.com.aldafen.payslipmaker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import au.com.aldafen.sharedliberaray.DataTypes
import au.com.aldafen.sharedliberaray.DatabaseHandler
import au.com.aldafen.sharedliberaray.SettingsModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar
import java.util.zip.InflaterInputStream

@RunWith(RobolectricTestRunner::class)
class PayStubTest {
    /**
     * Robolectric gives each test a fresh application, so saved contacts, pay stubs and settings
     * do not carry over between tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read sees whatever NewPayStubActivity.payStub holds at that moment.
     */
    private val stub get() = NewPayStubActivity.payStub
    private lateinit var a: NewPayStubActivity

    /**
     * Builds, through its full lifecycle, the activity that the given one last asked to start; the
     * intent is used up, so each call moves on to the next one.
     */
    private fun <T : Activity> next(from: Activity, c: Class<T>): T = Robolectric.buildActivity(c, shadowOf(from).nextStartedActivity).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles after the click so that dialogs and posted updates exist before the next check.
     */
    private fun click(on: Activity, id: Int) = on.findViewById<View>(id).performClick().also { idle() }
    private fun type(on: Activity, id: Int, s: String) = on.findViewById<EditText>(id).setText(s)
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Presses a button on the latest dialog, for example BUTTON_NEGATIVE to cancel, then lets the
     * result run.
     */
    private fun button(which: Int) = dialog().getButton(which).performClick().also { idle() }

    // Home -> New pay stub
    private fun open() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home, R.id.home_new_pay_stub)
        a = next(home, NewPayStubActivity::class.java)
    }

    // Fills the item editor the last tap opened (description only for a new item) and taps Done
    private fun item(desc: String?, hours: String, rate: String) {
        // The tap just before this call must have asked for the editor, or next finds no intent to
        // build from.
        val e = next(a, NewPayEarning::class.java)
        // Null leaves the description alone, as when an existing item is edited.
        desc?.let { type(e, R.id.new_item_description, it) }
        type(e, R.id.new_item_hours, hours)
        type(e, R.id.new_item_rate, rate)
        click(e, R.id.new_item_done_btn)
    }

    /**
     * The month is zero-based as in Calendar, so 0 is January.
     */
    private fun pickDate(year: Int, month: Int, day: Int) {
        click(a, R.id.pay_stub_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month, day) }.getButton(BUTTON_POSITIVE).performClick()
        // The positive button applies the date; idling lets the screen refresh its rows, whose YTD
        // depends on the date.
        idle()
    }

    // "description value ytd" of each shown row
    private fun rows(id: Int) = a.findViewById<RecyclerView>(id).let { r ->
        (0 until r.childCount).map { i ->
            listOf(R.id.row_description, R.id.row_value, R.id.row_ytd).joinToString(" ") { r.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    /**
     * Covers the company name round trip, then shows that picking a saved employee replaces a
     * typed one and fetches that employee's YTD again.
     */
    @Test fun companyAndEmployee() {
        // Ann earned 100 of "Base" on an earlier saved pay stub
        val ann = DatabaseHandler(app).addContact("Ann")
        DatabaseHandler(app).savePayStub(1, DataTypes.PayStub().apply {
            // Dated yesterday, so it comes before today's pay stub and counts toward its YTD.
            employeeId = ann; employee = "Ann"; date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time
            earnings.add(DataTypes.PayStubItem("Base", value = 100.0))
        })
        open()
        click(a, R.id.pay_stub_company)
        val profile = next(a, CompanyProfile::class.java)
        type(profile, R.id.company_profile_name, "Acme")
        click(profile, R.id.company_profile_done)
        // Done on the profile writes the name back onto the pay stub screen.
        assertEquals("Acme", a.companyView.text.toString())

        type(a, R.id.pay_stub_employee, "Bob")
        // Typing the name updates payStub.employee with no further action.
        assertEquals("Bob", stub.employee)
        click(a, R.id.pay_stub_add_earning)
        // 4 hours at 25 gives 100; Bob has no saved stubs, so the YTD equals the value.
        item("Base", "4", "25")
        assertEquals(listOf("Base $100.00 $100.00"), rows(R.id.pay_stub_earnings))
        // Picking Ann refetches her YTD
        click(a, R.id.pay_stub_pick_employee)
        dialog().listView.performItemClick(null, 0, 0)
        idle()
        // Picking from the list sets both the shown name and the employee id.
        assertEquals("Ann" to ann, a.employeeName.text.toString() to stub.employeeId)
        // The YTD becomes 200: this pay's 100 plus Ann's saved 100.
        assertEquals(listOf("Base $100.00 $200.00"), rows(R.id.pay_stub_earnings))
    }

    @Test fun date() {
        // MMM gives a short month name, so 15 January shows as 15-Jan-2024.
        SettingsModel(app).setDateFormat("dd-MMM-yyyy")
        open()
        pickDate(2024, 0, 15)
        assertEquals("15-Jan-2024", text(R.id.pay_stub_date))
        // Checks that the stored date, not only the label, holds the picked day.
        assertEquals(15, Calendar.getInstance().apply { time = stub.date }.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Two pay stubs for one employee, a month apart, check that a saved stub feeds the next one's
     * YTD only when it is dated earlier.
     */
    @Test fun ytdCarriesOnFromSavedPayStubs() {
        SettingsModel(app).setAutoResetYTD(false) // the YTD then counts from the reset date, whatever today is
        // Pay stub 1: Wages, typing 6000 as the YTD before this pay run
        open()
        type(a, R.id.pay_stub_employee, "Eli")
        // Month 9 is October.
        pickDate(2024, 9, 15)
        click(a, R.id.pay_stub_add_earning)
        val e = next(a, NewPayEarning::class.java)
        listOf(R.id.new_item_description to "Wages", R.id.new_item_hours to "40", R.id.new_item_rate to "25").forEach { (id, s) -> type(e, id, s) }
        // 40 hours at 25 is 1000, so the row's YTD becomes 6000 + 1000 = 7000.
        e.findViewById<EditText>(R.id.new_item_ytd).apply { requestFocus(); setText("6000") }
        click(e, R.id.new_item_done_btn)
        // Saving records the stub with its 7000 YTD and creates the contact Eli, whom the second
        // stub picks below.
        click(a, R.id.pay_stub_save)
        // After Save, adding and editing items leaves the saved pay stub out of its own YTD
        click(a, R.id.pay_stub_add_earning)
        item("Bonus", "1", "50")
        // Wages still shows 7,000, not 8,000, so the saved copy is not counted twice; Bonus starts
        // at its own 50.
        assertEquals(listOf("Wages $1,000.00 $7,000.00", "Bonus $50.00 $50.00"), rows(R.id.pay_stub_earnings))
        a.findViewById<RecyclerView>(R.id.pay_stub_earnings).getChildAt(0).performClick()
        assertEquals("7000.00", next(a, NewPayEarning::class.java).findViewById<TextView>(R.id.new_item_ytd).text.toString())
        // Pay stub 2 carries on from pay stub 1's YTD; moving it before pay stub 1 counts nothing
        open()
        click(a, R.id.pay_stub_pick_employee)
        dialog().listView.performItemClick(null, 0, 0)
        pickDate(2024, 10, 15)
        click(a, R.id.pay_stub_add_earning)
        item("Wages", "40", "25")
        // 8,000 is pay stub 1's 7,000 plus this 1,000.
        assertEquals(listOf("Wages $1,000.00 $8,000.00"), rows(R.id.pay_stub_earnings))
        pickDate(2024, 9, 1)
        // Dated 1 October, this stub comes before the saved one of 15 October, so only its own
        // 1,000 counts.
        assertEquals(listOf("Wages $1,000.00 $1,000.00"), rows(R.id.pay_stub_earnings))
    }

    /**
     * Uses . for thousands, , for decimals and € after the amount, then checks the totals and
     * swipe-to-delete with its confirm dialog.
     */
    @Test fun itemsTotalsAndSwipe() {
        SettingsModel(app).apply { setCurrency("€"); setCurrencyFront(false); setThousandSymbol("."); setDecimalSymbol(",") }
        open()
        listOf(R.id.pay_stub_add_earning to "Base", R.id.pay_stub_add_earning to "Bonus", R.id.pay_stub_add_deduction to "Tax", R.id.pay_stub_add_deduction to "Fund")
            .forEach { (b, d) -> click(a, b); item(d, "1", if (d == "Base") "1200" else "100") }
        // Edit one of each
        a.findViewById<RecyclerView>(R.id.pay_stub_earnings).getChildAt(1).performClick()
        // Bonus becomes 3 times 100, which is 300.
        item(null, "3", "100")
        a.findViewById<RecyclerView>(R.id.pay_stub_deductions).getChildAt(0).performClick()
        // Tax becomes 2 times 100, which is 200.
        item(null, "2", "100")
        assertEquals(listOf("Base 1.200,00€ 1.200,00€", "Bonus 300,00€ 300,00€"), rows(R.id.pay_stub_earnings))
        // Gross is 1,200 + 300 = 1,500, deductions are 200 + 100 = 300, and net is 1,500 - 300 =
        // 1,200.
        assertEquals(listOf("1.500,00€", "300,00€", "1.200,00€"), listOf(R.id.pay_stub_gross, R.id.pay_stub_total_deductions, R.id.pay_stub_net).map { text(it) })
        // Swipe: cancel keeps the row, delete removes it and updates the totals
        val list = a.findViewById<RecyclerView>(R.id.pay_stub_deductions)
        // ItemTouchHelper keeps its callback in the private field mCallback, which reflection
        // reads so the gesture can be swiped directly.
        val f = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        // attachToRecyclerView adds the helper as an item decoration, here the list's first one.
        val gesture = f.get(list.getItemDecorationAt(0)) as NewDeductionSwipeGesture
        gesture.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        // Cancelling brings the swiped row back unchanged.
        button(BUTTON_NEGATIVE)
        assertEquals(listOf("Tax 200,00€ 200,00€", "Fund 100,00€ 100,00€"), rows(R.id.pay_stub_deductions))
        gesture.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        button(BUTTON_POSITIVE)
        assertEquals(listOf("Fund 100,00€ 100,00€"), rows(R.id.pay_stub_deductions))
        // With Tax gone, net rises to 1,500 - 100 = 1,400.
        assertEquals("1.400,00€", text(R.id.pay_stub_net))
    }

    /**
     * Checks that the comments and signature screens write their title, text and switch back into
     * payStub and into the section labels.
     */
    @Test fun commentsAndSignature() {
        open()
        a.commentsTitle.performClick()
        val c = next(a, CommentsActivity::class.java)
        type(c, R.id.comments_title, "Note")
        type(c, R.id.comments_details, "Thanks")
        // After one click the test expects showComments to be true.
        click(c, R.id.comments_show)
        click(c, R.id.comments_done)
        assertEquals(listOf("Note", "Thanks", true, "Note"), listOf(stub.commentsTitle, stub.comments, stub.showComments, a.commentsTitle.text.toString()))
        a.signatureTitle.performClick()
        val s = next(a, SignatureActivity::class.java)
        type(s, R.id.signature_title, "Manager")
        click(s, R.id.signature_switch)
        click(s, R.id.signature_done_btn)
        assertEquals(listOf("Manager", true, "Manager"), listOf(stub.signatureTitle, stub.showSignature, a.signatureTitle.text.toString()))
    }

    /**
     * Template 1 and a company name feed the PDF, and the first pay stub number is PY00001.
     */
    @Test fun saveAndShare() {
        SettingsModel(app).apply { setTemplate(1); setCompanyName("Acme") }
        open()
        assertEquals("PY00001", text(R.id.pay_stub_number))
        type(a, R.id.pay_stub_employee, "Cara")
        click(a, R.id.pay_stub_add_earning)
        item("Base", "8", "25")
        // After two saves the test expects one contact, and both the next id and the serial to be
        // 2.
        repeat(2) { click(a, R.id.pay_stub_save) } // saving again replaces the record
        val db = DatabaseHandler(app)
        assertEquals(listOf("Cara"), db.getContacts().map { it.contactName })
        assertEquals(db.getContacts()[0].id, stub.employeeId)
        assertEquals(2L to 2, db.nextPaystubId() to SettingsModel(app).getNextSerialNo())
        // It counts towards later pay stubs only
        assertEquals(200.0, db.getEarningsYTD(stub.employeeId, "Base", java.util.Date(stub.date.time + 1), java.util.Date(0), ""), 0.0)
        // The PDF's top left pixel is the header in template 1's colour
        val pdf = File(app.filesDir, "PY00001.pdf").readBytes()
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the PDF.
        val s = String(pdf, Charsets.ISO_8859_1)
        // Finds the first image object and skips the 7 chars of "stream" and its newline to reach
        // the compressed pixel data.
        val at = s.indexOf("stream\n", s.indexOf("/Subtype /Image")) + 7
        // The stream is zlib-compressed; the first three inflated bytes are masked to 0..255 and
        // read as the top left pixel's red, green and blue.
        val rgb = InflaterInputStream(pdf.inputStream(at, pdf.size - at)).readNBytes(3).map { it.toInt() and 255 }
        assertEquals(listOf(0x2E, 0x7D, 0x32), rgb)

        click(a, R.id.pay_stub_share)
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out through the app's FileProvider URI, and reading that URI must give
        // back the exact PDF bytes.
        assertEquals("au.com.aldafen.payslipmaker.fileprovider", uri.authority)
        assertTrue(app.contentResolver.openInputStream(uri)!!.readBytes().contentEquals(pdf))
    }

    /**
     * Back with no changes finishes at once; after a change it asks first, and cancelling keeps
     * the screen open.
     */
    @Test fun backAsksWhenChanged() {
        open()
        a.onBackPressed()
        assertTrue(a.isFinishing)
        open()
        type(a, R.id.pay_stub_employee, "Dan")
        a.onBackPressed()
        button(BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        button(BUTTON_POSITIVE)
        assertTrue(a.isFinishing)
    }

    /**
     * The support message shows until it is closed. After a pay stub is saved and with an older
     * lastReviewVersion, the review message shows instead, opens the store page, and closing it
     * records the current version.
     */
    @Test fun message() {
        open()
        assertEquals(app.getString(R.string.pay_stub_support_message), text(R.id.pay_stub_message_text))
        click(a, R.id.pay_stub_message_action)
        val mail = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The action starts a chooser; the wrapped intent's mailto scheme shows it sends an email.
        assertEquals("mailto", mail.data!!.scheme)
        click(a, R.id.pay_stub_message_close)
        assertEquals(View.GONE, a.findViewById<View>(R.id.pay_stub_message).visibility)
        open()
        // Closing is remembered, so a new pay stub screen keeps the message hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.pay_stub_message).visibility)
        // A new version, after a pay stub is saved: the review message
        SettingsModel(app).lastReviewVersion = "0.9"
        // Saving even an empty pay stub is enough for the review message to show.
        DatabaseHandler(app).savePayStub(1, DataTypes.PayStub())
        open()
        assertEquals(app.getString(R.string.pay_stub_review_message), text(R.id.pay_stub_message_text))
        click(a, R.id.pay_stub_message_action)
        assertEquals("market://details?id=au.com.aldafen.payslipmaker", shadowOf(a).nextStartedActivity.data.toString())
        click(a, R.id.pay_stub_message_close)
        assertEquals(View.GONE, a.findViewById<View>(R.id.pay_stub_message).visibility)
        assertEquals(SettingsModel(app).versionName, SettingsModel(app).lastReviewVersion)
    }
}
