/*
 * Builds the settings screen: it reads stored preferences through SettingsModel, shows them in
 * views, and writes each change straight back. Every read and write creates a new
 * SettingsModel(context), so each label is re-read from storage right after its write. Two pairs
 * of views work together: the currency spinner and the currency edit text take turns being
 * visible, and the next-number field switches between a full label and a bare number as focus
 * changes. Picking a YTD reset date also calls into DatabaseHandler. The support row opens a
 * mailto chooser that carries the app name.
 */
package au.com.aldafen.payslipmaker

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import au.com.aldafen.paystub.MonthYearPickerDialog
import au.com.aldafen.sharedliberaray.CurrencyUtils
import au.com.aldafen.sharedliberaray.DatabaseHandler
import au.com.aldafen.sharedliberaray.SettingsModel
import au.com.aldafen.sharedliberaray.Template_Selector
import au.com.aldafen.sharedliberaray.dateToString
import au.com.aldafen.sharedliberaray.setMaxLength
import au.com.aldafen.sharedliberaray.tryInt

import java.util.Calendar
import java.util.Date

class Settings : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was created without newInstance, arguments is null and both fields stay
        // null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        // Sync up the next slip number if it is at default
        if (SettingsModel(context).getNextSerialNo() == -1)
        {
            // -1 means no serial number has been stored yet, so it is seeded from the database's
            // next paystub id once, when the view is first created.
            SettingsModel(context).setNextSerialNo(DatabaseHandler(context).nextPaystubId().toInt())
        }

        //PROFILE
        val nextProfile = view.findViewById<LinearLayout>(R.id.settings_next_profile)
        nextProfile.setOnClickListener {
            CompanyProfile.start(context) {}
        }

        // The order must start at January, because these names are indexed with the zero-based
        // Calendar.MONTH values stored as the start month.
        val monthNames = arrayOf(context.getString(R.string.settings_jan),context.getString(R.string.settings_feb),context.getString(R.string.settings_mar),context.getString(
                    R.string.settings_april),
                context.getString(R.string.settings_may),context.getString(R.string.settings_june),context.getString(R.string.settings_july),
                context.getString(R.string.settings_august),context.getString(R.string.settings_sep),context.getString(R.string.settings_oct),
                context.getString(R.string.settings_nov),context.getString(R.string.settings_dec))

        //RESET YTD DATE
        val ytdResetButton = view.findViewById<Button>(R.id.settings_ytd_reset_date)
        // The stored reset date is epoch milliseconds, so it is wrapped in a Date before
        // formatting.
        ytdResetButton.text = dateToString(Date(SettingsModel(context).getResetYTDDate()),
            "MMM dd, yyyy")
        ytdResetButton.setOnClickListener {

            val cal = Calendar.getInstance()
            // The picker opens on the stored date, and this same cal is reused and overwritten
            // inside the callback.
            cal.time = Date(SettingsModel(context).getResetYTDDate())

            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            // The lambda's year, month and day shadow the outer values; inside the callback they
            // are the values the user picked.
            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { picker, year, month, day ->

                cal.set(Calendar.YEAR , year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, day)
                // HOUR is the 12-hour field, so AM_PM must also be set to AM. Together these steps
                // truncate the time to midnight, local time.
                cal.set(Calendar.HOUR, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                cal.set(Calendar.AM_PM, Calendar.AM)

                // Any pick, even the same date again, stores the date and then calls resetItemsYTD
                // straight away. No confirmation is asked.
                SettingsModel(context).setResetYTDDate(cal.time.time)

                //reset ytd
                DatabaseHandler(context).resetItemsYTD()
                val date = cal.time
                ytdResetButton.text = dateToString(date, "MMM dd, yyyy")

            }, year, month, day).show()

        }

        //AUTO RESET
        val autoReset = view.findViewById<SwitchCompat>(R.id.settings_auto_reset)
        // The switch is set before its listener is attached, so loading the stored value does not
        // write it back.
        autoReset.isChecked = SettingsModel(context).getAutoResetYTD()
        // Stored on every change: dragging the thumb toggles it without a click.
        autoReset.setOnCheckedChangeListener { _, _ ->
            SettingsModel(context).setAutoResetYTD(autoReset.isChecked)
        }

        //PAYSTUB YEAR START 1
        val startMonth = view.findViewById<Button>(R.id.settings_year_start)
        // getStartMonth must be 0..11, because it indexes the twelve month names.
        startMonth.text = monthNames[SettingsModel(context).getStartMonth()]
        startMonth.setOnClickListener {
            val cal = Calendar.getInstance()
            // Day 1 is given on purpose. If this runs on the 31st and the stored month is
            // February, keeping today's day would roll the date into March.
            cal.set(
                Calendar.getInstance().get(Calendar.YEAR),
                SettingsModel(context).getStartMonth(),
                1
            )
            // Only the picked month is used; the picker's year and day are ignored.
            MonthYearPickerDialog(cal.time).apply {
                setListener { view, year, month, dayOfMonth ->
                    // 'month' is a zero based value for months
                    SettingsModel(context).setStartMonth(month)
                    // 'month' is a zero based value for the 'monthNames' array
                    //  so no need to -1
                    startMonth.text = monthNames[month]
                }
            }.show(parentFragmentManager, "MonthYearPickerDialog")
        }

        // currency symbol side toggle
        val currencyFront = view.findViewById<Button>(R.id.settings_currency_front)
        currencyFront.text = getString(if(SettingsModel(context).getCurrencyFront()) R.string.settings_front else R.string.settings_back)
        currencyFront.setOnClickListener{
            // Each click flips the stored flag and then re-reads it to pick the front or back
            // label.
            SettingsModel(context).setCurrencyFront(!SettingsModel(context).getCurrencyFront())
            currencyFront.text = getString(if(SettingsModel(context).getCurrencyFront()) R.string.settings_front else R.string.settings_back)
        }

        //Decimal place button cycles through 0..3 digits
        val decimal = view.findViewById<Button>(R.id.settings_decimal_placement)
        // A stored value outside 0..3 shows the three-digit label, but a click maps it to 0. For
        // example, a stored 5 displays as three digits and becomes none after one click.
        decimal.text = when( SettingsModel(context).getDecimalPlacement() ) {
            0 -> context.getString(R.string.settings_none)
            1 -> context.getString(R.string.settings_one_digit)
            2 -> context.getString(R.string.settings_two_digit)
            3 -> context.getString(R.string.settings_three_digit)
            else -> context.getString(R.string.settings_three_digit)
        }
        decimal.setOnClickListener {
            SettingsModel(context).setDecimalPlacement( when( SettingsModel(context).getDecimalPlacement() ) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 0
                else -> 0
            } )
            decimal.text = when( SettingsModel(context).getDecimalPlacement() ) {
                0 -> context.getString(R.string.settings_none)
                1 -> context.getString(R.string.settings_one_digit)
                2 -> context.getString(R.string.settings_two_digit)
                3 -> context.getString(R.string.settings_three_digit)
                else -> context.getString(R.string.settings_three_digit)
            }
        }


        //CONTACT US
        val nextContactSupport = view.findViewById<LinearLayout>(R.id.settings_next_contact_support)
        nextContactSupport.setOnClickListener {

            customerSupport(context)
        }


        //TEMPLATE
        val nextTemplate = view.findViewById<LinearLayout>(R.id.settings_next_template)
        nextTemplate.setOnClickListener {
            Template_Selector.start(context) {}
        }

        //  Currency Name in edit text
        val currencyEdit = view.findViewById<EditText>(R.id.settings_currency_edit_text)
        // Limited to three characters, the length of a currency code.
        currencyEdit.setMaxLength(3)
        currencyEdit.setText(SettingsModel(context).getCurrency())
        currencyEdit.addTextChangedListener( object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(p0: Editable?) {
                // Clearing the box stores the US_Annotation string, while the box itself stays
                // empty.
                SettingsModel(context).setCurrency( if( p0.toString().length > 0) (p0.toString()) else context.getString(R.string.US_Annotation)  )
            }
        } )
        //  Currency Name spinner
        val currencySpinner = view.findViewById<Spinner>(R.id.settings_currency_edit)
        // The returned list is changed in place below, so it serves as the adapter's live backing
        // list.
        val selectables = CurrencyUtils.getAllCurrencies()
        // "Customized" at index 0 is not a currency. Selecting it swaps the spinner for the edit
        // box, and it is also the fallback index when a lookup fails.
        selectables.add(0,"Customized")
        // A custom code stored earlier is appended, so the spinner can show it.
        if(!selectables.contains(SettingsModel(context).getCurrency()) ) {
            selectables.add(SettingsModel(context).getCurrency())
        }
        if( currencySpinner != null) {
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, selectables)
            currencySpinner.adapter = adapter
            currencySpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    // The check compares against the literal text, so any entry equal to
                    // "Customized" would open the edit box.
                    val customisedIsSelected = selectables[position] == "Customized"
                    if( customisedIsSelected ) {
                        currencySpinner.visibility = View.GONE
                        currencyEdit.visibility = View.VISIBLE
                        currencyEdit.requestFocus()
                    }
                    else {
                        // An empty entry falls back to the US_Annotation string, the same fallback
                        // the edit box uses.
                        SettingsModel(context).setCurrency( selectables[position] . ifEmpty { context.getString(R.string.US_Annotation) } )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // The stored currency was appended above if it was missing, so this lookup normally
            // finds it rather than returning -1.
            val itemIndex = selectables.indexOf( SettingsModel(context).getCurrency() )
            currencySpinner.setSelection( if( itemIndex == -1) 0 else itemIndex )

            // When the edit box loses focus, a newly typed code is added to the list. The spinner
            // then reselects it and the two views swap back.
            currencyEdit.setOnFocusChangeListener { view, isFocused ->
                if(!isFocused) {
                    if(!selectables.contains(SettingsModel(context).getCurrency()) ) {
                        selectables.add(SettingsModel(context).getCurrency())
                        // The adapter does not see changes made directly to selectables unless it
                        // is told about them here.
                        adapter.notifyDataSetChanged()
                    }
                    val currentIndex = selectables.indexOf( SettingsModel(context).getCurrency() )
                    currencySpinner.setSelection( if( currentIndex == -1) 0 else currentIndex )
                    currencySpinner.visibility = View.VISIBLE
                    currencyEdit.visibility = View.GONE
                }
            }

        }

        //Paystub Prefix
        val editPrefix = view.findViewById<EditText>(R.id.settings_prefix_edit)
        editPrefix.setMaxLength(3)
        editPrefix.setText(SettingsModel(context).getPaystubPrefix())
        editPrefix.addTextChangedListener( object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(p0: Editable?) {
                // An empty prefix is stored as "PY".
                SettingsModel(context).setPaystubPrefix( if( p0.toString().length > 0) p0.toString() else "PY" ) }
        } )

        //NEXT NO EDIT EXPANDABLE
        val editNext = view.findViewById<EditText>(R.id.settings_next_edit)
        editNext.setMaxLength(12)
        // The label is just prefix, "0000" and the number joined together, with no padding logic.
        // Prefix "PY" with 12 gives "PY000012", and with 12345 gives "PY000012345".
        editNext.setText(SettingsModel(context).getPaystubPrefix() + "0000" + SettingsModel(context).getNextSerialNo())
        // Focus shows the bare number for editing. This setText also triggers the text watcher
        // below, so when focus leaves, the full label text passes through tryInt, and it is stored
        // only if tryInt returns a nonzero value for it.
        editNext.setOnFocusChangeListener { view, isFocused ->
            editNext.setText(if(isFocused) SettingsModel(context).getNextSerialNo().toString() else
                SettingsModel(context).getPaystubPrefix() + "0000" + SettingsModel(context).getNextSerialNo())
        }
        editNext.addTextChangedListener( object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(p0: Editable?) {
                // Empty input, or input that tryInt turns into 0, is ignored, so the stored number
                // keeps its last value.
                if( p0.toString().length > 0 && tryInt(  p0.toString() ) != 0 ) SettingsModel(context).setNextSerialNo(tryInt(p0.toString())) }
        } )

        //Thousand Symbol
        val editThousand = view.findViewById<EditText>(R.id.settings_thousand_edit)
        // Both the thousand and decimal separators are a single character. Clearing the field
        // stores "," here and "." for the decimal symbol.
        editThousand.setMaxLength(1)
        editThousand.setText(SettingsModel(context).getThousandSymbol())
        editThousand.addTextChangedListener( object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(p0: Editable?) {
                SettingsModel(context).setThousandSymbol( if( p0.toString().length > 0) (p0.toString()) else "," ) }
        } )

        //Version
        val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionName = pInfo.versionName
        val versionView = view.findViewById<TextView>(R.id.settings_version)
        // The version text is shown as is and cannot be edited.
        versionView.text = versionName

        //Decimal Symbol
        val editDecimal = view.findViewById<EditText>(R.id.settings_decimal_edit)
        editDecimal.setMaxLength(1)
        editDecimal.setText(SettingsModel(context).getDecimalSymbol())
        editDecimal.addTextChangedListener( object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(p0: Editable?) {
                SettingsModel(context).setDecimalSymbol( if( p0.toString().length > 0) (p0.toString()) else "." ) }
        } )
        //Date format
        val dateToChange = view.findViewById<Button>(R.id.settings_date_format)
        // The button shows today's date in the stored pattern, as a preview of the format.
        dateToChange.text = dateToString(Date(), SettingsModel(context).getDateFormat())
        dateToChange.setOnClickListener {
            // Clicks cycle through four patterns. dd-MMM-yyyy goes to MMM-dd-yyyy. MMM-dd-yyyy has
            // no branch, so it falls to else and becomes dd-MM-yyyy, which then goes to MM-dd-yyy
            // and back to dd-MMM-yyyy. Any other stored pattern also becomes dd-MM-yyyy.
            SettingsModel(context).setDateFormat(
                when (SettingsModel(context).getDateFormat()) {
                    "dd-MMM-yyyy" -> "MMM-dd-yyyy"
                    "dd-MM-yyyy" ->"MM-dd-yyy"
                    "MM-dd-yyy" -> "dd-MMM-yyyy"
                    else -> "dd-MM-yyyy"
                } )
            dateToChange.text = dateToString(Date(), SettingsModel(context).getDateFormat())
        }
    }


    private fun getApplicationName(context: Context): String {
        val applicationInfo: ApplicationInfo = context.getApplicationInfo()
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label was given as literal text rather than as a string
        // resource, so nonLocalizedLabel is used.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            stringId
        )
    }

    private fun customerSupport(context: Context) {

        val appName = getApplicationName(context)
        val email = "support@company.example"

        val emailIntent = Intent(Intent.ACTION_SENDTO)

        // Each part is encoded with Uri.encode, so spaces and any symbols in the app name are
        // percent-escaped inside the mailto URI. The body is empty.
        val uriText = "mailto:" + Uri.encode(email) +
                "?subject=" + Uri.encode("Support Request: $appName") +
                "&body=" + Uri.encode("")

        emailIntent.data = Uri.parse(uriText)

        // ACTION_SENDTO with mailto data limits the chooser to apps that handle email.
        startActivity(Intent.createChooser(emailIntent, "Contact Us"))
    }

    /**
     * Unlike customerSupport, this passes the recipient as EXTRA_EMAIL and catches any exception
     * from startActivity, so a failure does nothing.
     */
    private fun composeEmail(context: Context ) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")

        try {
            startActivity(Intent.createChooser(intent, "Contact Us"))
        }
        catch ( ex : Exception  ) {
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Settings.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Settings().apply {
                // The keys must match the ones read back in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    /**
     * Uses reflection to find the dialog's private mDatePicker field, then the picker's
     * mDaySpinner field, and hides that spinner so only month and year stay visible. If a field is
     * missing, or a lookup or cast fails, the exception is caught and the dialog is returned
     * unchanged.
     */
    private fun createDialogWithoutDateField(context: Context): DatePickerDialog {
        val dpd = DatePickerDialog(context, null, 2021, 1, 24)
        try {
            val datePickerDialogFields = dpd.javaClass.declaredFields
            for (datePickerDialogField in datePickerDialogFields) {
                if (datePickerDialogField.name == "mDatePicker") {
                    datePickerDialogField.isAccessible = true
                    val datePicker = datePickerDialogField[dpd] as DatePicker
                    val datePickerFields = datePickerDialogField.type.declaredFields
                    for (datePickerField in datePickerFields) {
                        if ("mDaySpinner" == datePickerField.name) {
                            datePickerField.isAccessible = true
                            val dayPicker = datePickerField[datePicker]
                            (dayPicker as View).visibility = View.GONE
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
        return dpd
    }
}
