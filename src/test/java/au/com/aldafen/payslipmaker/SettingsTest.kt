/*
 * Robolectric tests for the settings controls shown on HomeActivity. Each test changes a value
 * through its view, dialog or spinner, then calls open() again to recreate the activity. It then
 * checks that the screen reads the value back and that SettingsModel returns it. Several tests go
 * on to open the pay stub editor or a sub-screen to see the setting applied there. The field c is
 * shared by every open() call within one test, and m reads the same application storage the
 * activity writes.
 */
package au.com.aldafen.payslipmaker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent.*
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import au.com.aldafen.sharedliberaray.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val m = SettingsModel(app)
    /**
     * Kept between open() calls so a second call recreates this activity rather than building a
     * separate one.
     */
    private var c: ActivityController<HomeActivity>? = null

    // Opens the home screen, or recreates it so the settings are read back again
    private fun open() {
        // recreate() runs the lifecycle again, so later reads show only what the screen stored and
        // reloaded, not text still sitting in the old views.
        c = c?.recreate() ?: Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
    }
    /**
     * Runs work posted to the main looper, such as dialog and listener callbacks, which would
     * otherwise not have happened by the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> v(id: Int): T = c!!.get().findViewById(id)
    private fun Activity.show(id: Int) = findViewById<TextView>(id).text.toString()
    private fun text(id: Int) = c!!.get().show(id)
    private fun click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Robolectric removes the intent it returns from its queue, so each call yields the next
     * started screen once.
     */
    private fun started() = shadowOf(c!!.get()).nextStartedActivity
    // The screen the last click started
    private fun <T : Activity> next(cls: Class<T>) = Robolectric.buildActivity(cls, started()).setup().get()
    // The pay stub editor, opened from the home screen
    private fun editor() = click(R.id.home_new_pay_stub).let { next(NewPayStubActivity::class.java) }
    /**
     * Depth-first walk: a NumberPicker is returned alone, other groups return their children's
     * pickers in order, and leaf views give an empty list.
     */
    private fun pickers(v: View): List<NumberPicker> = if (v is NumberPicker) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { pickers(g.getChildAt(it)) } } ?: listOf()

    @Test fun numberPrefixAndSymbols() {
        // With pay stub 7 saved, the next number shown is 8, formatted with the default prefix.
        DatabaseHandler(app).savePayStub(7, DataTypes.PayStub())
        open()
        assertEquals("PY00008", text(R.id.settings_next_edit))
        v<EditText>(R.id.settings_prefix_edit).setText("AB")
        val next = v<EditText>(R.id.settings_next_edit)
        next.requestFocus()
        assertEquals("8", next.text.toString())
        // The test expects 0 and the empty entry to be refused, so 12 stays as the serial.
        listOf("12", "0", "").forEach { next.setText(it) }
        // Taking focus away from the serial field makes it show the prefixed form again, as the
        // next assertion expects.
        v<EditText>(R.id.settings_thousand_edit).apply { requestFocus(); setText(".") }
        v<EditText>(R.id.settings_decimal_edit).setText(",")
        assertEquals("AB000012", next.text.toString())
        open()
        assertEquals(listOf("AB", "AB000012", ".", ","), listOf(R.id.settings_prefix_edit, R.id.settings_next_edit,
            R.id.settings_thousand_edit, R.id.settings_decimal_edit).map { text(it) })
        assertEquals(listOf("AB", 12, ".", ","), listOf(m.getPaystubPrefix(), m.getNextSerialNo(), m.getThousandSymbol(), m.getDecimalSymbol()))
        val e = editor()
        NewPayStubActivity.payStub.earnings.add(DataTypes.PayStubItem("Pay", value = 1234.5))
        e.updateValues()
        // 1234.5 with "." for thousands and "," for decimals gives 1.234,50, with "$" in front.
        assertEquals(listOf("AB000012", "$1.234,50"), listOf(e.show(R.id.pay_stub_number), e.show(R.id.pay_stub_gross)))
    }

    @Test fun ytdResetDateAndAutoReset() {
        DatabaseHandler(app).savePayStub(1, DataTypes.PayStub().apply { earnings.add(DataTypes.PayStubItem("Pay", ytd = 50.0)) })
        open()
        click(R.id.settings_ytd_reset_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 6, 1); getButton(BUTTON_POSITIVE).performClick() }; idle()
        // Drags the thumb off: no click
        v<SwitchCompat>(R.id.settings_auto_reset).apply { listOf(ACTION_DOWN to width - 5f, ACTION_MOVE to width - 25f, ACTION_MOVE to 0f, ACTION_UP to 0f)
            .forEachIndexed { i, (a, x) -> dispatchTouchEvent(obtain(0, 10L * i, a, x, 5f, 0)) } }
        open()
        assertEquals("Jul 01, 2024", text(R.id.settings_ytd_reset_date))
        // The picked reset date is stored as milliseconds at local midnight of 1 July (Calendar
        // month 6).
        assertEquals("2024-07-01 00:00", dateToString(Date(m.getResetYTDDate()), "yyyy-MM-dd HH:mm"))
        assertFalse(v<SwitchCompat>(R.id.settings_auto_reset).isChecked || m.getAutoResetYTD())
        // TOTAL gives 0.0 even when no rows match, so the stored year-to-date 50 must be zeroed or
        // its row gone.
        DatabaseHandler(app).readableDatabase.rawQuery("SELECT TOTAL(ytd) FROM items", null).use { it.moveToFirst(); assertEquals(0.0, it.getDouble(0), 0.0) }
    }

    @Test fun yearStartMonth() {
        open()
        assertEquals("January", text(R.id.settings_year_start))
        click(R.id.settings_year_start)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Month values start at 0, so 4 is May, which both the label and getStartMonth() report
        // after reopening.
        pickers(d.window!!.decorView)[0].value = 4
        d.getButton(BUTTON_POSITIVE).performClick()
        idle()
        open()
        assertEquals("May", text(R.id.settings_year_start))
        assertEquals(4, m.getStartMonth())
    }

    @Test fun currencySideAndDecimals() {
        open()
        val sp = v<Spinner>(R.id.settings_currency_edit)
        // Picking a spinner item saves the currency at once, with no other step.
        sp.setSelection((0 until sp.count).indexOfFirst { sp.getItemAtPosition(it) == "€" }); idle()
        assertEquals("€", m.getCurrency())
        // Entry 0 swaps the spinner for a free-text field.
        sp.setSelection(0); idle()
        val edit = v<EditText>(R.id.settings_currency_edit_text)
        assertTrue(sp.visibility == View.GONE && edit.visibility == View.VISIBLE)
        edit.setText("AB")
        // Moving focus away commits the typed text, adds it as the selected spinner entry and
        // shows the spinner again.
        v<EditText>(R.id.settings_prefix_edit).requestFocus(); idle()
        assertTrue(sp.visibility == View.VISIBLE && edit.visibility == View.GONE)
        assertEquals("AB", sp.selectedItem)
        click(R.id.settings_currency_front)
        // Each click moves the number of decimals up by one, wrapping from 3 digits to none.
        val labels = (1..3).map { click(R.id.settings_decimal_placement); text(R.id.settings_decimal_placement) }
        assertEquals(listOf("3 digits", "None", "1 digit"), labels)
        open()
        assertEquals("AB", v<Spinner>(R.id.settings_currency_edit).selectedItem)
        assertEquals(listOf("AB", false, 1), listOf(m.getCurrency(), m.getCurrencyFront(), m.getDecimalPlacement()))
        assertEquals(listOf("Back", "1 digit"), listOf(text(R.id.settings_currency_front), text(R.id.settings_decimal_placement)))
        // An empty pay stub grosses 0, shown with one decimal and the currency after the amount.
        assertEquals("0.0AB", editor().show(R.id.pay_stub_gross))
    }

    @Test fun dateFormats() {
        open()
        val seen = (1..4).map { click(R.id.settings_date_format); text(R.id.settings_date_format) to m.getDateFormat() }
        assertEquals(listOf("MM-dd-yyy", "dd-MMM-yyyy", "MMM-dd-yyyy", "dd-MM-yyyy"), seen.map { it.second })
        // Each label is today's date written in the chosen pattern.
        seen.forEach { assertEquals(dateToString(Date(), it.second), it.first) }
        // A fifth click wraps back to the first pattern, which survives recreation.
        click(R.id.settings_date_format)
        open()
        assertEquals(dateToString(Date(), "MM-dd-yyy"), text(R.id.settings_date_format))
    }

    @Test fun companyProfile() {
        open()
        click(R.id.settings_next_profile)
        val p = next(CompanyProfile::class.java)
        listOf(R.id.company_profile_name to "Acme Pty", R.id.company_profile_address to "1 Main St").forEach { (id, s) -> p.findViewById<EditText>(id).setText(s) }
        p.findViewById<View>(R.id.company_profile_done).performClick()
        // Done finishes the profile screen only after the fields have been saved.
        assertTrue(p.isFinishing)
        open()
        click(R.id.settings_next_profile)
        val q = next(CompanyProfile::class.java)
        assertEquals(listOf("Acme Pty", "1 Main St"), listOf(R.id.company_profile_name, R.id.company_profile_address).map { q.show(it) })
        assertEquals("Acme Pty", editor().show(R.id.pay_stub_company))
    }

    @Test fun templateSelector() {
        open()
        click(R.id.settings_next_template)
        val t = next(Template_Selector::class.java)
        val rows = t.findViewById<LinearLayout>(R.id.template_list)
        assertEquals(3, rows.childCount)
        assertTrue((0..2).all { rows.getChildAt(it).findViewById<ImageView>(R.id.template_image).drawable != null })
        rows.getChildAt(2).performClick()
        assertTrue(t.isFinishing)
        assertEquals(2, m.getTemplate())
        open()
        click(R.id.settings_next_template)
        val u = next(Template_Selector::class.java)
        // The cast needs every row's background to be a ColorDrawable. Unselected rows give 0 and
        // the saved template gives the highlight colour.
        val marked = (0..2).map { (u.findViewById<LinearLayout>(R.id.template_list).getChildAt(it).background as ColorDrawable).color }
        assertEquals(listOf(0, 0, app.getColor(R.color.template_selected)), marked)
    }

    @Test fun contactUsAndVersion() {
        open()
        assertEquals("1.0", text(R.id.settings_version))
        click(R.id.settings_next_contact_support)
        val chooser = started()
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SENDTO), listOf(chooser.action, mail.action))
        // Decoding turns the escaped subject back into plain text before comparing.
        assertEquals("mailto:support@company.example?subject=Support Request: Payslip Maker&body=", Uri.decode(mail.data.toString()))
    }
}
