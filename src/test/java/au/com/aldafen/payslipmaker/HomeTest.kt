/*
 * Builds the home screen through its full lifecycle under Robolectric and checks its title, its
 * settings fragment and its version line. It then clicks the new pay stub button and reads the
 * intent that the shadow recorded, since no activity is really launched.
 */
package au.com.aldafen.payslipmaker

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // The start shows the header and the settings, and its button opens the pay stub editor
    @Test
    fun homeShowsHeaderSettingsAndOpensEditor() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Payslip Maker", home.findViewById<TextView>(R.id.textView).text.toString())
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_settings) is Settings)
        assertTrue(home.findViewById<TextView>(R.id.settings_version).isShown)
        home.findViewById<Button>(R.id.home_new_pay_stub).performClick()
        // nextStartedActivity removes the intent it returns, so a second call would find none.
        assertEquals(NewPayStubActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
