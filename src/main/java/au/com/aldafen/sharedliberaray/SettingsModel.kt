/*
 * Wraps one private SharedPreferences file with a getter and setter per key, each reading or
 * writing that key directly, so every instance in the app sees the same values. Getters return a
 * built-in default until a setter first runs. Setters use apply, which updates the in-memory
 * values at once and writes to disk in the background. The object caches nothing itself, so it is
 * cheap to create wherever a setting is needed, as the template screen and the tests do.
 */
package au.com.aldafen.sharedliberaray

import android.content.Context

// The app's settings, kept in SharedPreferences
class SettingsModel(private val context: Context) {
    /**
     * MODE_PRIVATE limits the file to this app; renaming "settings" would make every getter fall
     * back to its default.
     */
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * getString returns the default only when the key is missing, so the !! relies on no null
     * being stored here; the setter only accepts a non-null String.
     */
    fun getCurrency(): String = prefs.getString("currency", "$")!!
    /**
     * apply returns nothing, so the setter returns Unit, and a get right after it already sees the
     * new value.
     */
    fun setCurrency(value: String) = prefs.edit().putString("currency", value).apply()

    /**
     * True puts the symbol before the amount, as in $200.00; the tests show false putting it
     * after, as in 300,00€.
     */
    fun getCurrencyFront(): Boolean = prefs.getBoolean("currencyFront", true)
    fun setCurrencyFront(value: Boolean) = prefs.edit().putBoolean("currencyFront", value).apply()

    /**
     * Digits after the decimal symbol; with 3, an amount of 200 shows as 200.000 in the earning
     * editor.
     */
    fun getDecimalPlacement(): Int = prefs.getInt("decimalPlacement", 2)
    fun setDecimalPlacement(value: Int) = prefs.edit().putInt("decimalPlacement", value).apply()

    fun getDecimalSymbol(): String = prefs.getString("decimalSymbol", ".")!!
    fun setDecimalSymbol(value: String) = prefs.edit().putString("decimalSymbol", value).apply()

    fun getThousandSymbol(): String = prefs.getString("thousandSymbol", ",")!!
    fun setThousandSymbol(value: String) = prefs.edit().putString("thousandSymbol", value).apply()

    /**
     * A SimpleDateFormat pattern; dd-MMM-yyyy shows 15 January 2024 as 15-Jan-2024.
     */
    fun getDateFormat(): String = prefs.getString("dateFormat", "dd-MM-yyyy")!!
    fun setDateFormat(value: String) = prefs.edit().putString("dateFormat", value).apply()

    /**
     * With the default prefix and serial 1, the first pay stub number reads PY00001.
     */
    fun getPaystubPrefix(): String = prefs.getString("paystubPrefix", "PY")!!
    fun setPaystubPrefix(value: String) = prefs.edit().putString("paystubPrefix", value).apply()

    // -1 until the number is first synced from the database
    fun getNextSerialNo(): Int = prefs.getInt("nextSerialNo", -1)
    fun setNextSerialNo(value: Int) = prefs.edit().putInt("nextSerialNo", value).apply()

    /**
     * Epoch milliseconds; saved pay stubs dated before it drop out of year-to-date totals, and the
     * default 0 drops none by this rule.
     */
    fun getResetYTDDate(): Long = prefs.getLong("resetYTDDate", 0L)
    fun setResetYTDDate(value: Long) = prefs.edit().putLong("resetYTDDate", value).apply()

    // Zero-based month the pay year starts in
    fun getStartMonth(): Int = prefs.getInt("startMonth", 0)
    /**
     * Uses Calendar month numbering, so 0 is January and 6 is July.
     */
    fun setStartMonth(value: Int) = prefs.edit().putInt("startMonth", value).apply()

    /**
     * The tests turn this off when the YTD must count from the reset date alone, whatever today's
     * date is.
     */
    fun getAutoResetYTD(): Boolean = prefs.getBoolean("autoResetYTD", true)
    fun setAutoResetYTD(value: Boolean) = prefs.edit().putBoolean("autoResetYTD", value).apply()

    // Column titles of the earning editor
    fun getEarningTitle(): String = prefs.getString("earningTitle", "Earning")!!
    fun setEarningTitle(value: String) = prefs.edit().putString("earningTitle", value).apply()

    fun getHoursTitle(): String = prefs.getString("hoursTitle", "Hours")!!
    fun setHoursTitle(value: String) = prefs.edit().putString("hoursTitle", value).apply()

    fun getRateTitle(): String = prefs.getString("rateTitle", "Rate")!!
    fun setRateTitle(value: String) = prefs.edit().putString("rateTitle", value).apply()

    fun getValueTitle(): String = prefs.getString("valueTitle", "Value")!!
    fun setValueTitle(value: String) = prefs.edit().putString("valueTitle", value).apply()

    fun getYtdTitle(): String = prefs.getString("ytdTitle", "YTD")!!
    fun setYtdTitle(value: String) = prefs.edit().putString("ytdTitle", value).apply()

    fun getPercentageTitle(): String = prefs.getString("percentageTitle", "Percentage")!!
    fun setPercentageTitle(value: String) = prefs.edit().putString("percentageTitle", value).apply()

    fun getPercentageOfTitle(): String = prefs.getString("percentageOfTitle", "Of")!!
    fun setPercentageOfTitle(value: String) = prefs.edit().putString("percentageOfTitle", value).apply()

    fun getCompanyName(): String = prefs.getString("companyName", "")!!
    fun setCompanyName(value: String) = prefs.edit().putString("companyName", value).apply()

    fun getCompanyAddress(): String = prefs.getString("companyAddress", "")!!
    fun setCompanyAddress(value: String) = prefs.edit().putString("companyAddress", value).apply()

    // Index of the chosen pay stub template
    fun getTemplate(): Int = prefs.getInt("template", 0)
    /**
     * The selector screen offers indexes 0, 1 and 2, one per template image.
     */
    fun setTemplate(value: Int) = prefs.edit().putInt("template", value).apply()

    // The app version whose support or review message was last closed
    var lastReviewVersion: String
        get() = prefs.getString("lastReviewVersion", "")!!
        set(value) = prefs.edit().putString("lastReviewVersion", value).apply()

    /**
     * Read from the installed package on each access and never stored; after the review message is
     * closed, the tests expect lastReviewVersion to equal it.
     */
    val versionName: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
