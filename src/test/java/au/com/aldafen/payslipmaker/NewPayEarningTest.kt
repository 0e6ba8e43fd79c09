/*
 * Drives the earning editor from the pay stub screen under Robolectric. Each test opens home,
 * follows the recorded intent into the pay stub screen, and from there into the editor. It then
 * types into fields and checks what the editor and the pay stub's earning list show. No activity
 * really starts; each hop builds the next activity from the intent the previous one recorded.
 * Saved results are read from the companion NewPayStubActivity.payStub, and the click helper idles
 * the main looper so that posted work runs before each check.
 */
package au.com.aldafen.payslipmaker

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NewPayEarningTest {
    /**
     * A getter; Robolectric gives each test a fresh application, so every test starts with default
     * settings and an empty database.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var s: NewPayStubActivity

    /**
     * Runs every task queued on the main looper, such as posted UI updates, so that their effects
     * are visible to the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * setText notifies the field's watchers at once, so derived fields such as the value update
     * without idling, as the value check after typing shows.
     */
    private fun Activity.type(id: Int, t: String) = findViewById<EditText>(id).setText(t)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Looks only at the view's own visibility; a VISIBLE view inside a hidden parent still counts
     * as shown here.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    // Home -> New pay stub
    private fun stub() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.click(R.id.home_new_pay_stub)
        // Builds the pay stub screen from the exact intent that home recorded, so any extras home
        // put on it arrive.
        s = Robolectric.buildActivity(NewPayStubActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    // The editor from the add-earning button (row -1) or from tapping an earning row
    private fun edit(row: Int = -1): NewPayEarning {
        // Row -1 means a new item. getChildAt counts the children on screen, which matches the
        // item index only while the list is unscrolled.
        if (row < 0) s.click(R.id.pay_stub_add_earning)
        else s.findViewById<RecyclerView>(R.id.pay_stub_earnings).getChildAt(row).performClick()
        return Robolectric.buildActivity(NewPayEarning::class.java, shadowOf(s).nextStartedActivity).setup().get()
    }

    /**
     * Joins a row's description, value and YTD with spaces, for example Salary $200.00 $200.00.
     */
    private fun row(i: Int) = s.findViewById<RecyclerView>(R.id.pay_stub_earnings).getChildAt(i).let { r ->
        listOf(R.id.row_description, R.id.row_value, R.id.row_ytd).joinToString(" ") { r.findViewById<TextView>(it).text }
    }

    /**
     * 8 hours at a rate of 25 gives 200.00, and with no saved pay stubs the YTD equals that value.
     */
    @Test fun fixedEarning() {
        stub()
        val e = edit()
        e.type(R.id.new_item_description, "Salary"); e.type(R.id.new_item_hours, "8"); e.type(R.id.new_item_rate, "25")
        assertEquals("200.00 200.00", e.text(R.id.new_item_value) + " " + e.text(R.id.new_item_ytd))
        e.click(R.id.new_item_done_btn)
        assertTrue(e.isFinishing)
        // A fixed earning is stored with type 1; the percentage test expects 3.
        assertEquals(1, NewPayStubActivity.payStub.earnings.single().type)
        assertEquals("Salary $200.00 $200.00", row(0))
    }

    @Test fun percentageEarning() {
        stub()
        var e = edit()
        e.click(R.id.new_earning_type_percentage)
        assertTrue(e.shown(R.id.list_percentage_annotation))
        e.type(R.id.new_item_description, "Bonus"); e.type(R.id.new_item_hours, "10"); e.type(R.id.new_item_rate, "1500")
        // In percentage mode, hours are a percent of rate: 10% of 1500 gives 150.00.
        assertEquals("150.00", e.text(R.id.new_item_value))
        e.click(R.id.new_item_done_btn)
        assertEquals(3, NewPayStubActivity.payStub.earnings.single().type)
        assertEquals("Bonus $150.00 $150.00", row(0))
        // Tapping it opens the editor in percentage mode again
        e = edit(0)
        assertTrue(e.shown(R.id.list_percentage_annotation))
        // Reopened, the titles read Percentage and Of, the SettingsModel defaults, and the value
        // is worked out again as 150.00.
        assertEquals("Percentage Of 150.00", listOf(R.id.new_item_hours_title, R.id.new_item_rate_title, R.id.new_item_value).joinToString(" ") { e.text(it) })
    }

    /**
     * One employee has two saved pay stubs, one 400 days old and one from just now; the reset date
     * and a typed YTD then shift the total.
     */
    @Test fun ytdFromSavedPayStubs() {
        val db = DatabaseHandler(app)
        val emp = db.addContact("E")
        // The same now is used for the reset date below, so a stub at now minus 10 s falls before
        // now minus 5 s.
        val now = System.currentTimeMillis()
        // Last year's is before the year start; the other counts until a later reset date
        for ((n, days) in listOf(1L to 400L, 2L to 0L)) db.savePayStub(n, DataTypes.PayStub().apply {
            // days times 86400000 ms per day; the extra 10000 ms keeps even the zero-day stub ten
            // seconds in the past.
            employeeId = emp; date = Date(now - days * 86400000 - 10000)
            earnings.add(DataTypes.PayStubItem("Salary", value = 1000.0))
        })
        stub()
        // Choosing the first listed contact, E, links this pay stub to the employee whose saved
        // stubs count.
        s.click(R.id.pay_stub_pick_employee)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val e0 = edit()
        e0.type(R.id.new_item_description, "Salary"); e0.type(R.id.new_item_hours, "8"); e0.type(R.id.new_item_rate, "25")
        e0.click(R.id.new_item_done_btn)
        // 1,200.00 is this pay's 200 plus the 1000 from the recent stub; the 400-day-old stub
        // falls before the year start.
        assertEquals("Salary $200.00 $1,200.00", row(0))
        // A reset five seconds ago falls after the ten-second-old stub, so that stub drops out and
        // only 200 remains.
        SettingsModel(app).setResetYTDDate(now - 5000)
        var e = edit(0)
        assertEquals("200.00", e.text(R.id.new_item_ytd))
        e.click(R.id.new_item_back_btn)
        // Back left the item unsaved; a reset date of 0 brings the recent stub back, so the total
        // is 1200 again.
        SettingsModel(app).setResetYTDDate(0)
        e = edit(0)
        assertEquals("1200.00", e.text(R.id.new_item_ytd))
        // Typing a YTD: the box takes the YTD before this pay, the offset is what it adds
        val ytd = e.findViewById<EditText>(R.id.new_item_ytd)
        // Moving focus off the YTD box is what applies the typed value; it then shows 1500 plus
        // this pay's 200.
        ytd.requestFocus(); ytd.setText("1500"); e.findViewById<View>(R.id.new_item_rate).requestFocus()
        assertEquals("1700.00", e.text(R.id.new_item_ytd))
        e.click(R.id.new_item_done_btn)
        // The offset is the typed 1500 minus the 1000 already found in saved stubs.
        assertEquals(500.0, NewPayStubActivity.payStub.earnings[0].tempYtdOffset, 0.0)
        assertEquals("Salary $200.00 $1,700.00", row(0))
        e = edit(0)
        assertEquals("1700.00", e.text(R.id.new_item_ytd))
        e.findViewById<EditText>(R.id.new_item_ytd).requestFocus()
        // With focus back on it, the box shows the YTD before this pay as a raw double, 1500.0,
        // not the formatted total.
        assertEquals("1500.0", e.text(R.id.new_item_ytd))
    }

    /**
     * Titles typed in fixed mode and in percentage mode are kept separately, and both survive
     * leaving with Back.
     */
    @Test fun titlesKept() {
        stub()
        var e = edit()
        val ids = listOf(R.id.new_item_description_title, R.id.new_item_hours_title, R.id.new_item_rate_title, R.id.new_item_value_title, R.id.new_item_ytd_title)
        ids.forEachIndexed { i, id -> e.type(id, "T$i") }
        e.click(R.id.new_earning_type_percentage)
        e.type(R.id.new_item_hours_title, "P1"); e.type(R.id.new_item_rate_title, "P2")
        e.click(R.id.new_item_back_btn)
        e = edit()
        // A fresh editor shows T0 to T4, so the titles were kept even though the item was not
        // saved.
        assertEquals("T0 T1 T2 T3 T4", ids.joinToString(" ") { e.text(it) })
        e.click(R.id.new_earning_type_percentage)
        assertEquals("P1 P2", e.text(R.id.new_item_hours_title) + " " + e.text(R.id.new_item_rate_title))
    }

    /**
     * With no description, Done shows an alert, keeps the editor open and adds nothing.
     */
    @Test fun emptyDescriptionWarns() {
        stub()
        val e = edit()
        e.type(R.id.new_item_hours, "8")
        e.click(R.id.new_item_done_btn)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(d.isShowing)
        assertEquals(app.getString(R.string.alert_no_title), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(e.isFinishing)
        assertTrue(NewPayStubActivity.payStub.earnings.isEmpty())
    }

    /**
     * By default $ shows before amounts; after switching to € after the amount with 3 decimals,
     * every currency label moves to the right side.
     */
    @Test fun currencyAndDecimals() {
        stub()
        var e = edit()
        assertEquals(listOf(true, false), listOf(R.id.list_currency_annotation, R.id.list_currency_annotation_right).map { e.shown(it) })
        assertEquals("$", e.text(R.id.ytd_currency_annotation))
        // The new values show in the next editor opened below, not in the one already open.
        SettingsModel(app).apply { setCurrency("€"); setCurrencyFront(false); setDecimalPlacement(3) }
        e = edit()
        val left = listOf(R.id.list_rate_currency_annotation, R.id.list_currency_annotation, R.id.ytd_currency_annotation)
        val right = listOf(R.id.list_rate_currency_annotation_right, R.id.list_currency_annotation_right, R.id.ytd_currency_annotation_right)
        assertTrue(left.none { e.shown(it) } && right.all { e.shown(it) && e.text(it) == "€" })
        e.type(R.id.new_item_hours, "8"); e.type(R.id.new_item_rate, "25")
        // The YTD hint is zero at 3 decimals, and the value is 8 times 25, giving 200.000.
        assertEquals("0.000 200.000", e.findViewById<EditText>(R.id.new_item_ytd).hint.toString() + " " + e.text(R.id.new_item_value))
    }
}
