package au.com.aldafen.payslipmaker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import au.com.aldafen.sharedliberaray.DataTypes
import au.com.aldafen.sharedliberaray.DatabaseHandler
import au.com.aldafen.sharedliberaray.Dialogs
import au.com.aldafen.sharedliberaray.SettingsModel
import au.com.aldafen.sharedliberaray.clearEdit
import au.com.aldafen.sharedliberaray.setDecimalRegex
import au.com.aldafen.sharedliberaray.showKeyboard
import au.com.aldafen.sharedliberaray.startEdit
import au.com.aldafen.sharedliberaray.tryDouble
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Date

// The activity for the new earnings panel
class NewPayEarning : AppCompatActivity() {

    var previousYTD = 0.0 // the value of the earnings prior to it being added to this pay run

    // For UI elements
    lateinit var value: EditText
    lateinit var hours: EditText
    lateinit var rate: EditText
    lateinit var ytd: EditText
    var ytdHasFocus = false

    // Value of YTD prior to this pay run, used to derive the YTD offset while editing
    private var correctionYTD = 0.0

    // For fixed and percentage based earnings
    var fixed = true

    // Called each time a change is made to hours or rate
    private fun update() {
        // Calculates the total amount earned at the new rate.
        try {
            val newRate = tryDouble(rate.text.toString())
            val newHours = if (fixed) {
                tryDouble(hours.text.toString())
            } else {
                tryDouble(hours.text.toString()) / 100
            }
            // In percentage mode the hours box holds a percent of the rate. Fixed example: rate 25
            // and hours 8 give 200. Percentage example: 10 and 1500 give 0.10 * 1500 = 150.
            val newTotal = newRate * newHours
            value.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", newTotal))

            // Updates the YTD.
            // The existing YTD value is overwritten with the YTD prior to this pay run plus the value of this pay run
                ytd.setText(
                    String.format(
                        "%." + SettingsModel(this).getDecimalPlacement() + "f",
                        newTotal + ytdValue + previousYTD
                    )
                )
        } catch (e: NumberFormatException) {
            // On a parse failure the value shows "0.00" whatever the decimal setting, and the YTD
            // box keeps its previous text.
            value.setText("0.00")
        }
    }


    // These static variables are to be set before the start function is called
    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var paystubItem: DataTypes.PayStubItem
        private lateinit var completion: (DataTypes.PayStubItem) -> Unit
        // False when the system restored the screen in a new process, where start() never ran
        private val started get() = ::paystubItem.isInitialized
        private var ytdValue = 0.0
        /**
         * -1 means no employee, which skips the database YTD lookup in onCreate.
         */
        private var employeeId = -1

        // Used to launch the activity and sets static variables
        fun start(
            context: Context,
            initPaystubItem: DataTypes.PayStubItem,
            offset: Double = 0.0,
            employee: Int = -1,
            initCompletion: (DataTypes.PayStubItem) -> Unit
        ) {
            // These statics must be set before the activity is created. If onCreate runs without
            // start() having set them in this process, the activity closes at once.
            completion = initCompletion
            paystubItem = initPaystubItem
            employeeId = employee
            val intent = Intent(context, NewPayEarning::class.java)
            // The offset starts as given and is replaced while the user edits the YTD box.
            ytdValue = offset
            context.startActivity(intent)
        }
    }

    // Called when the activity is created
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in a new process, there is nothing to edit and no caller to hand it back to
        if (!started) { finish(); return }
        setContentView(R.layout.activity_new_pay_earning)

        // Gets the EditTexts from the view
        val description = findViewById<EditText>(R.id.new_item_description)

        supportActionBar?.hide()
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray_background)

        // Loads in information from the provided PayStubItem
        description.setText(paystubItem.description)

        // Type 3 marks a percentage earning, and the done button writes back 1 or 3.
        if (paystubItem.type == 3) {fixed = false}

        // Populates the edittext boxes with default titles from settings.
        // Added a change listener that stores those titles in the settings.
        val earningTitle: EditText = findViewById(R.id.new_item_description_title)
        // The text is set before the listener is attached, so loading does not write the title
        // back to settings.
        earningTitle.setText(SettingsModel(this).getEarningTitle())
        earningTitle.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The title is saved on every change, not only when the screen is closed.
                    SettingsModel(this@NewPayEarning).setEarningTitle(s.toString()) }
            }
        )
        // Hours/Rates
        val hoursTitEd = findViewById<EditText>(R.id.new_item_hours_title) // Hours title
        // The hours and rate titles are filled only after their listeners exist, so loading them
        // saves the same text back under the key chosen by fixed.
        hoursTitEd.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (fixed) {
                        SettingsModel(this@NewPayEarning).setHoursTitle(s.toString())
                    } else {
                        SettingsModel(this@NewPayEarning).setPercentageTitle(s.toString())
                    }
                }
            }
        )
        val rateTitEd = findViewById<EditText>(R.id.new_item_rate_title) // Rate title
        rateTitEd.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (fixed) {
                        SettingsModel(this@NewPayEarning).setRateTitle(s.toString())
                    } else {
                        SettingsModel(this@NewPayEarning).setPercentageOfTitle(s.toString())
                    }
                }
            }
        )

        // Value stuff:
        val valTitle = findViewById<EditText>(R.id.new_item_value_title)
        valTitle.setText(SettingsModel(this).getValueTitle())
        valTitle.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    SettingsModel(this@NewPayEarning).setValueTitle(s.toString()) }
            }
        )
        val ytdTitEd = findViewById<EditText>(R.id.new_item_ytd_title)
        // Sets the title to the currently defined YTD title
        ytdTitEd.setText(SettingsModel(this).getYtdTitle())
        // Adds a listener to save the ytd title when it changes.
        ytdTitEd.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    SettingsModel(this@NewPayEarning).setYtdTitle(s.toString()) }
            }
        )
        // -----------------------------------------------------------------------------------------

        hours = findViewById(R.id.new_item_hours) // Hours
        hours.setDecimalRegex() // Only allows decimal values
        // Sets the hours to the value of the PayStubItem
        hours.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", paystubItem.hours))

        rate = findViewById(R.id.new_item_rate) // Rate
        rate.setDecimalRegex() // Only allows decimal values
        // Sets the rate to the value of the PayStubItem
        rate.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", paystubItem.rate))

        value = findViewById(R.id.new_item_value) // Value
        value.setDecimalRegex() // Only allows decimal values
        // With no key listener, value only changes through update().
        value.keyListener = null // Does not allow the user to edit this value
        // Sets the value to the value of the PayStubItem
        value.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", paystubItem.value))

        ytd = findViewById(R.id.new_item_ytd) // YTD
        ytd.setDecimalRegex() // Only allows decimal values

        val tempResetDate = Date(SettingsModel(this).getResetYTDDate())
        val ref = Calendar.getInstance()
        // Calendar months are 0-based. If the year's start month is still ahead of the current
        // month, the year began in the previous calendar year. Example: start month 6 in month 2
        // gives the previous year.
        val year = if (SettingsModel(this).getStartMonth() > ref.get(Calendar.MONTH)) ref.get(Calendar.YEAR)-1 else ref.get(Calendar.YEAR)
        // With auto reset off, year 0 puts this date far in the past, so the stored reset date
        // below normally wins. The time of day is kept from getInstance().
        ref.set(if (SettingsModel(this).getAutoResetYTD()) year else 0, SettingsModel(this).getStartMonth(), 1)

        // The later of the computed year start and the stored reset date bounds the YTD query.
        val resetDate = if (ref.time.after(tempResetDate)) {
            ref.time
        } else {
            tempResetDate
        }

        // Fetches YTD data.
        if (employeeId != -1) {
            // Only runs for a known employee. Otherwise the YTD passed in with the item is used as
            // is. The saved sum holds no offset, so it is added to match an item's ytd, which does.
            paystubItem.ytd = DatabaseHandler(this).getEarningsYTD(
                employeeId,
                paystubItem.uniqueItemId,
                paystubItem.date, resetDate, "") + ytdValue
        }
        // Removing the offset here keeps update() from counting it twice, since update() adds
        // ytdValue back. previousYTD stays fixed for the life of the activity.
        paystubItem.ytd -= ytdValue
        previousYTD = paystubItem.ytd
        // This raw toString text is replaced by the formatted value from update() at the end of
        // onCreate.
        ytd.setText(paystubItem.ytd.toString())

        // Sets the hint values (values in the boxes if they are empty)
        hours.hint = String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00)
        rate.hint = String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00)
        ytd.hint = String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00)

        // Called when the user clicks or stops clicking the hours edittext field
        hours.setOnFocusChangeListener { _, hasFocus ->
            // Checks if it has focus or not
            if (hasFocus) {
                // If it has focus, convert the entry to a double
                val tempValue = hours.text.toString().replace(DecimalFormatSymbols.getInstance().decimalSeparator, '.').replace(",", ".")

                // If the value is zero, clear the edit box. Else, set the text to that tempValue.
                if (tryDouble(tempValue) == 0.00) { clearEdit(hours) } else {
                    hours.setText(
                        String.format(
                            "%." + SettingsModel(this).getDecimalPlacement() + "f",
                            tempValue.toDouble()
                        )
                    )
                }
            } else {
                // If there is no text in the hours box, set it to 0
                if (hours.text.isEmpty()) {
                    hours.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00))
                }

                // Converts the hours to a double and sets the text to the configured decimal places
                try {
                    val tempHours = hours.text.toString().replace(',', '.')
                    hours.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", tempHours.toDouble()))
                } catch (e: NumberFormatException) {
                }
            }
        }
        hours.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Calls update() each time the value is changed
                    update()
                }
            }
        )
        // Same as for the hours edittext field
        rate.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val tempRate = rate.text.toString()

                // A zero rate is cleared for fresh entry. Any other rate is kept for editing.
                if (tryDouble(tempRate) == 0.00) { clearEdit(rate) } else {
                    startEdit(rate)
                }
            } else {
                if (rate.text.isEmpty()) {
                    rate.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00))
                }

                try {
                    val tempRate = rate.text.toString().replace(',', '.')
                    rate.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", tempRate.toDouble()))
                } catch (e: NumberFormatException) {
                }
            }
        }
        rate.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    update()
                }
            }
        )

        // Moves the cursor down to the next edit box when the next button is pressed on the keyboard
        description.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hours.requestFocus()
                // Returning true consumes the action so the default focus move does not also run.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        hours.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                rate.requestFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        rate.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                ytd.requestFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Update YTD value stuff.
        var stopYTDUpdate = true
        ytd.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Only typing by the user may move the offset. Every programmatic setText on ytd
                // happens while stopYTDUpdate is true, which starts true, so the loaded value and
                // update() output never feed back into ytdValue. Example: correctionYTD 950 and
                // the user types 1100, giving ytdValue 150.
                override fun afterTextChanged(s: Editable?) {
                    if (ytd.text.isNotEmpty() && !stopYTDUpdate) {
                        // Updates the ytd offset. This is the value of YTD prior to the ytd edittext
                        // box being clicked minus the correctionYTD value.
                        ytdValue = tryDouble(ytd.text.toString()) - correctionYTD
                    }
                }
            }
        )

        ytd.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                stopYTDUpdate = true
                startEdit(ytd)
                // If ytd value is not zero then set the value of ytd to
                // ytd - current value. This is so I can remove the current value from the total
                if (ytdValue != 0.0) {
                    // Takes this item's value out of the shown YTD and removes the offset to get
                    // correctionYTD, which is the YTD before this pay run. Example: shown 1200,
                    // value 200, ytdValue 50 gives tempYTD 1000 and correctionYTD 950. The setText
                    // below runs before stopYTDUpdate is cleared, so it does not rewrite ytdValue.
                    val tempYTD = tryDouble(ytd.text.toString()) - tryDouble(value.text.toString())
                    // The correction YTD is the value of YTD prior to this pay run.
                    correctionYTD = tempYTD - ytdValue
                    ytd.setText(tempYTD.toString())
                } else {
                    // With a zero offset the box is emptied. Whatever is typed, minus the YTD
                    // prior to this pay run, becomes ytdValue.
                    correctionYTD = previousYTD
                    ytd.setText("")
                    ytd.showKeyboard()
                }
                ytdHasFocus = hasFocus
                stopYTDUpdate = false
            } else {
                stopYTDUpdate = true
                // If no text has been provided, set the ytd edittext box text to 0
                if (ytd.text.isEmpty()) {
                    ytd.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00))
                }
                ytdHasFocus = hasFocus
                // Updates the items.
                update()

                // Fixes the string to the configured decimal places
                try {
                    val newYTD = String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", ytd.text.toString().toDouble())
                    ytd.setText(newYTD)
                } catch (e: NumberFormatException) {
                }
            }
        }

        // When the back button is clicked, close the activity
        findViewById<ImageButton>(R.id.new_item_back_btn).setOnClickListener {
            // paystubItem.ytd was already changed in onCreate and is not restored when leaving
            // this way.
            finish()
        }

        // Create item button
        findViewById<Button>(R.id.new_item_done_btn).setOnClickListener {
            // If the description edit text box is not empty then continue, else show an error
            if (description.text.isNotEmpty()) {
                // Defocuses the edit boxes
                rate.clearFocus()
                // Clearing focus runs the focus-loss handlers, which normalise hours and rate and
                // finish any YTD edit before the values are read.
                hours.clearFocus()
                value.clearFocus()
                ytd.clearFocus()
                // Sets values to 0 if the corresponding edit box is empty
                if (rate.text.isEmpty()) { rate.setText("0.0") }
                if (hours.text.isEmpty()) { hours.setText("0.0") }
                if (value.text.isEmpty()) { value.setText("0.0") }
                if (ytd.text.isEmpty()) { ytd.setText("0.0") }

                ytdHasFocus = false

                // Updates so that the latest value is populated in the value box
                update()

                // The user's YTD adjustment is handed back separately from the totals.
                paystubItem.tempYtdOffset = ytdValue

                // Sets the data from the edit boxes into the PayStubItem and calls the existing completion function
                paystubItem.description = description.text.toString()
                paystubItem.hours = tryDouble(hours.text.toString())
                paystubItem.rate = tryDouble(rate.text.toString())
                paystubItem.value = tryDouble(value.text.toString())
                paystubItem.ytd = tryDouble(ytd.text.toString())
                // The stored ytd excludes this item's own value. Example: 1300 shown and value 200
                // store 1100.
                paystubItem.ytd = paystubItem.ytd - paystubItem.value
                paystubItem.type = if (fixed) 1 else 3

                // The caller receives the item before the activity closes. The back button never
                // calls completion.
                completion(paystubItem)

                finish()
                // if there is no text entered, show an alert
            } else {
                Dialogs().showAlertBtn(
                    this,
                    this.getString(R.string.alert_warning),
                    this.getString(R.string.alert_no_title)
                )
            }
        }

        // Sets the currency text based on the settings data
        val rateCurr = findViewById<TextView>(R.id.list_rate_currency_annotation)
        rateCurr.text = SettingsModel(this).getCurrency()

        val valueCurr = findViewById<TextView>(R.id.list_currency_annotation)
        valueCurr.text = SettingsModel(this).getCurrency()

        val ytdCurr = findViewById<TextView>(R.id.ytd_currency_annotation)
        ytdCurr.text = SettingsModel(this).getCurrency()

        val rateCurrRight = findViewById<TextView>(R.id.list_rate_currency_annotation_right)
        rateCurrRight.text = SettingsModel(this).getCurrency()
        val valueCurrRight = findViewById<TextView>(R.id.list_currency_annotation_right)
        valueCurrRight.text = SettingsModel(this).getCurrency()
        val ytdCurrRight = findViewById<TextView>(R.id.ytd_currency_annotation_right)
        ytdCurrRight.text = SettingsModel(this).getCurrency()

        // Exactly one annotation of each pair is shown, before or after the amount, depending on
        // the setting.
        rateCurr.visibility = if (SettingsModel(this).getCurrencyFront()) View.VISIBLE else View.GONE
        valueCurr.visibility = if (SettingsModel(this).getCurrencyFront()) View.VISIBLE else View.GONE
        ytdCurr.visibility = if (SettingsModel(this).getCurrencyFront()) View.VISIBLE else View.GONE

        rateCurrRight.visibility = if (SettingsModel(this).getCurrencyFront()) View.GONE else View.VISIBLE
        valueCurrRight.visibility = if (SettingsModel(this).getCurrencyFront()) View.GONE else View.VISIBLE
        ytdCurrRight.visibility = if (SettingsModel(this).getCurrencyFront()) View.GONE else View.VISIBLE

        // Buttons for fixed or percentage based earnings
        val fixedB = findViewById<Button>(R.id.new_earning_type_fixed)
        val percentageB =  findViewById<Button>(R.id.new_earning_type_percentage)
        val percentageAnnotation =  findViewById<TextView>(R.id.list_percentage_annotation)
        if (paystubItem.type == 3) {
            fixed = false
            hoursTitEd.setText(SettingsModel(this).getPercentageTitle())
            rateTitEd.setText(SettingsModel(this).getPercentageOfTitle())
            fixedB.background = getDrawable(R.color.transparent)
            percentageB.background = getDrawable(R.drawable.border_bottom)
            percentageAnnotation.visibility = View.VISIBLE

        } else {
            hoursTitEd.setText(SettingsModel(this).getHoursTitle())
            rateTitEd.setText(SettingsModel(this).getRateTitle())
        }

        // Replaces the stored value shown above with rate times hours and formats the YTD.
        update()

        fixedB.setOnClickListener{
            // fixed must change before the titles are set. The title listeners choose the settings
            // key from fixed, so the other order would save hours titles under the percentage
            // keys.
            fixed = true
            hoursTitEd.setText(SettingsModel(this).getHoursTitle())
            rateTitEd.setText(SettingsModel(this).getRateTitle())
            fixedB.background = getDrawable(R.drawable.border_bottom)
            percentageB.background = getDrawable(R.color.transparent)
            percentageAnnotation.visibility = View.GONE
            // Hours is reset because the same number means hours in one mode and a percent in the
            // other. The value then recomputes to 0.
            hours.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00))
            update()
        }
        percentageB.setOnClickListener{
            fixed = false
            hoursTitEd.setText(SettingsModel(this).getPercentageTitle())
            rateTitEd.setText(SettingsModel(this).getPercentageOfTitle())
            fixedB.background = getDrawable(R.color.transparent)
            percentageB.background = getDrawable(R.drawable.border_bottom)
            percentageAnnotation.visibility = View.VISIBLE
            hours.setText(String.format("%." + SettingsModel(this).getDecimalPlacement() + "f", 0.00))
            update()
        }
    }
}
