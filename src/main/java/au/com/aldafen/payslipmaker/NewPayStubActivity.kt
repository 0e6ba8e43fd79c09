/*
 * Runs the pay stub editor: it shows and edits the static payStub, saves it to the database under
 * a number, and draws it as a one-page PDF for saving or sharing. Child screens (item editor,
 * company profile, comments, signature) are launched with callbacks, and the action objects those
 * callbacks run write back into payStub and call updateValues, updateYTDOffset or setChanged here.
 * Totals and YTD shown on screen and in the PDF both come from the same format helper and the same
 * ytd + value rule. The changed flag is set by every edit and cleared only by saveAction, and
 * onBackPressed reads it. The number is read once in onCreate, so repeated saves overwrite one
 * record while the next screen opening gets the following number.
 */
package au.com.aldafen.payslipmaker

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.aldafen.sharedliberaray.DataTypes
import au.com.aldafen.sharedliberaray.DatabaseHandler
import au.com.aldafen.sharedliberaray.Helper
import au.com.aldafen.sharedliberaray.SettingsModel
import au.com.aldafen.sharedliberaray.dateToString
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Locale

// The pay stub editor
class NewPayStubActivity : AppCompatActivity() {

    companion object {
        // The pay stub being edited, a fresh one each time the screen opens
        lateinit var payStub: DataTypes.PayStub
    }

    /**
     * Adapters, views and deductionAdaptor are public so the action classes and the swipe gesture
     * can refresh them.
     */
    lateinit var earningAdaptor: ItemAdaptor
    lateinit var deductionAdaptor: ItemAdaptor
    lateinit var companyView: TextView
    lateinit var employeeName: EditText
    lateinit var commentsTitle: TextView
    lateinit var signatureTitle: TextView
    private lateinit var messageView: LinearLayout

    // The number this pay stub is saved under; saving again replaces that record
    private var number = 0L

    // True while there are changes not yet saved
    private var changed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pay_stub)
        // Replaced on every onCreate, so a recreated screen starts over with an empty pay stub, as
        // does any other code that reads the static.
        payStub = DataTypes.PayStub()

        // Company name from the profile; tapping it edits the profile
        companyView = findViewById(R.id.pay_stub_company)
        // The callback given to CompanyProfile is run only when Done is pressed there, after the
        // new name is stored.
        companyView.text = SettingsModel(this).getCompanyName()
        companyView.setOnClickListener { CompanyProfile.start(this, CompanyNameSelectedAction(this)) }

        // The employee is typed, or picked from the saved ones
        employeeName = findViewById(R.id.pay_stub_employee)
        employeeName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each keystroke updates the name, so the editor counts as changed even when
                // typing only restores the old text.
                payStub.employee = s.toString()
                setChanged()
            }
        })
        findViewById<Button>(R.id.pay_stub_pick_employee).setOnClickListener {
            // The contact list is read when the button is pressed, so employees added by an
            // earlier save show up.
            val contacts = DatabaseHandler(this).getContacts()
            AlertDialog.Builder(this)
                .setTitle(R.string.pay_stub_employees)
                .setItems(contacts.map { it.contactName }.toTypedArray()) { _, which ->
                    ContactSelectedAction(this, payStub.employeeId)(contacts[which])
                }
                .show()
        }

        // Sync up the next slip number if it is at default, as Settings does
        if (SettingsModel(this).getNextSerialNo() == -1) {
            // With no saved pay stubs MAX(number) is NULL, read as 0, so the first number becomes
            // 1.
            SettingsModel(this).setNextSerialNo(DatabaseHandler(this).nextPaystubId().toInt())
        }
        // Read once here; saveAction advances the stored setting but not this field.
        number = SettingsModel(this).getNextSerialNo().toLong()
        findViewById<TextView>(R.id.pay_stub_number).text = numberText()

        // The date, shown in the settings' format
        val dateView = findViewById<TextView>(R.id.pay_stub_date)
        dateView.text = dateToString(payStub.date, SettingsModel(this).getDateFormat())
        dateView.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = payStub.date
            DatePickerDialog(this, { _, year, month, day ->
                cal.set(year, month, day)
                PayStubDateAction(cal.time)
                // The YTD counts the saved pay stubs before the new date
                payStub.updateYTD(this)
                // Must follow updateYTD, which has just replaced each saved employee's item ytd
                // and so dropped the manual offsets.
                updateYTDOffset()
                dateView.text = dateToString(payStub.date, SettingsModel(this).getDateFormat())
                setChanged()
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        // Earnings: tapping one edits it in the item editor
        earningAdaptor = ItemAdaptor(payStub.earnings) { i ->
            val item = payStub.earnings[i]
            // The item's own tempYtdOffset is passed so the editor can show and change the manual
            // adjustment.
            NewPayEarning.start(this, item, item.tempYtdOffset, payStub.employeeId) {
                EarningChangedAction(i, this)(it)
                setChanged()
            }
        }
        // Earnings get no swipe handler, so they cannot be deleted this way.
        val earnings = findViewById<RecyclerView>(R.id.pay_stub_earnings)
        earnings.layoutManager = LinearLayoutManager(this)
        earnings.adapter = earningAdaptor
        findViewById<Button>(R.id.pay_stub_add_earning).setOnClickListener { addItem(payStub.earnings) }

        // Deductions: the same editor; a swipe asks to delete one
        deductionAdaptor = ItemAdaptor(payStub.deductions) { i ->
            val item = payStub.deductions[i]
            NewPayEarning.start(this, item, item.tempYtdOffset, payStub.employeeId) {
                // Unlike earnings, the item is passed too, captured when the row was tapped.
                DeductionChangedAction(i, item, this)(it)
                setChanged()
            }
        }
        val deductions = findViewById<RecyclerView>(R.id.pay_stub_deductions)
        deductions.layoutManager = LinearLayoutManager(this)
        deductions.adapter = deductionAdaptor
        // Swipe to delete is attached only to the deductions list.
        ItemTouchHelper(NewDeductionSwipeGesture(this)).attachToRecyclerView(deductions)
        findViewById<Button>(R.id.pay_stub_add_deduction).setOnClickListener { addItem(payStub.deductions) }

        // Shows the totals of the empty lists, all zero, before any item is added.
        updateValues()

        commentsTitle = findViewById(R.id.pay_stub_comments_title)
        commentsTitle.setOnClickListener {
            // A new CommentDetails is built from the current fields, so nothing in payStub changes
            // until CommentsSelectedAction handles the result.
            CommentsActivity.start(this, CommentDetails(payStub.commentsTitle, payStub.comments, payStub.showComments), CommentsSelectedAction(this))
        }

        signatureTitle = findViewById(R.id.pay_stub_signature_title)
        signatureTitle.setOnClickListener {
            // Dates go over as Helper().dateToString text, and decodeByteArray gives null when
            // signatureBytes is empty, so the signature screen starts with no bitmap.
            SignatureActivity.start(this, SignatureDetails(
                title = payStub.signatureTitle,
                shouldShow = payStub.showSignature,
                signDate = Helper().dateToString(payStub.signatureDate),
                asDocDate = payStub.signatureMatch,
                date = Helper().dateToString(payStub.date),
                signBitmap = BitmapFactory.decodeByteArray(payStub.signatureBytes, 0, payStub.signatureBytes.size)
            )) {
                SignatureSelectedAction(this)(it)
                setChanged()
            }
        }

        findViewById<Button>(R.id.pay_stub_save).setOnClickListener { SaveActionCallback(this)() }
        findViewById<Button>(R.id.pay_stub_share).setOnClickListener { SaveAndShareAction(this)() }

        // Until closed for this version: the support message, or once a pay stub is saved the review message
        messageView = findViewById(R.id.pay_stub_message)
        if (SettingsModel(this).lastReviewVersion != SettingsModel(this).versionName) {
            // The review message appears only once at least one pay stub exists in the database.
            val saved = DatabaseHandler(this).nextPaystubId() > 1
            val action: () -> Unit = if (saved) AskForReviewAction(this) else CustomerSupportAction(this)
            val close: () -> Unit = if (saved) CloseReviewMessageAction(this) else CloseSupportMessageAction(this)
            findViewById<TextView>(R.id.pay_stub_message_text).setText(if (saved) R.string.pay_stub_review_message else R.string.pay_stub_support_message)
            val actionButton = findViewById<Button>(R.id.pay_stub_message_action)
            actionButton.setText(if (saved) R.string.pay_stub_review_action else R.string.pay_stub_support_action)
            actionButton.setOnClickListener { action() }
            findViewById<Button>(R.id.pay_stub_message_close).setOnClickListener { close() }
            // Stays visible until closeMessage runs, whichever action button is pressed.
            messageView.visibility = View.VISIBLE
        }
    }

    // Opens the item editor on a new item; the finished item is appended to the list
    private fun addItem(items: ArrayList<DataTypes.PayStubItem>) {
        // A new item is dated with the pay stub and starts with a YTD offset of 0.
        NewPayEarning.start(this, DataTypes.PayStubItem(date = payStub.date), 0.0, payStub.employeeId) {
            items.add(it)
            // YTD is refreshed for every item, not just the new one, because the list has changed.
            payStub.updateYTD(this)
            updateYTDOffset()
            updateValues()
            setChanged()
        }
    }

    // Adds each item's own YTD adjustment back onto the YTD that updateYTD refetched, and shows them
    fun updateYTDOffset() {
        // updateYTD refetches only for a saved employee; otherwise ytd still holds the adjustment
        if (payStub.employeeId != -1) {
            // For example, a refetched ytd of 500 and an offset of 20 give 520; for an unsaved
            // employee nothing is refetched, so adding would count the offset twice.
            for (item in payStub.earnings + payStub.deductions) {
                item.ytd += item.tempYtdOffset
            }
        }
        // Whole lists are redrawn because every item's ytd may have changed.
        earningAdaptor.notifyDataSetChanged()
        deductionAdaptor.notifyDataSetChanged()
    }

    // Shows the gross, deductions and net totals
    fun updateValues() {
        // For example, earnings of 1000 and 200 with one 150 deduction show gross 1200, deductions
        // 150 and net 1050.
        val gross = payStub.earnings.sumOf { it.value }
        val deductions = payStub.deductions.sumOf { it.value }
        findViewById<TextView>(R.id.pay_stub_gross).text = format(gross)
        findViewById<TextView>(R.id.pay_stub_total_deductions).text = format(deductions)
        findViewById<TextView>(R.id.pay_stub_net).text = format(gross - deductions)
    }

    fun setChanged() {
        changed = true
    }

    fun exitActivity() {
        finish()
    }

    // Back with unsaved changes asks first
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Nothing unsaved, so leave at once without asking.
        if (!changed) {
            exitActivity()
            return
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.pay_stub_unsaved)
            .setPositiveButton(R.string.pay_stub_leave) { _, _ -> ExitActivityAction(this)() }
            .setNegativeButton(R.string.pay_stub_stay) { _, _ -> NoOpAction() }
            .show()
    }

    // Hides the message and runs the action
    fun closeMessage(action: () -> Unit) {
        // Hidden first, so the message is gone even if the action opens another screen.
        messageView.visibility = View.GONE
        action()
    }

    // Opens the app's store listing
    fun askForReview() {
        // The market scheme opens the store app's page for this package.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun customerSupport() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // Each part goes through Uri.encode so spaces and symbols in the subject survive the
        // mailto URI.
        emailIntent.data = Uri.parse("mailto:" + Uri.encode("support@company.example") +
                "?subject=" + Uri.encode("Support Request: " + getString(R.string.app_name)) +
                "&body=" + Uri.encode(""))
        startActivity(Intent.createChooser(emailIntent, "Contact Us"))
    }

    // Saves the pay stub (and a typed new employee), advances the next number, and writes the PDF
    fun saveAction(shouldCreatePdf: Boolean = true) {
        // A typed name with no saved employee becomes a new contact first, so the saved items
        // carry a real employee id.
        if (payStub.employeeId == -1 && payStub.employee.isNotEmpty()) {
            payStub.employeeId = DatabaseHandler(this).addContact(payStub.employee)
        }
        // Replaces any pay stub already saved under this number, so saving twice keeps one record.
        DatabaseHandler(this).savePayStub(number, payStub)
        // The next opening of the editor gets the following number, but this screen keeps saving
        // under the same one.
        SettingsModel(this).setNextSerialNo(number.toInt() + 1)
        changed = false
        if (shouldCreatePdf) {
            // runBlocking holds the main thread until the deferred file is done.
            runBlocking { async(block = CreatePdfDeferredFile(this@NewPayStubActivity, this@NewPayStubActivity)).await() }
        }
    }

    // Offers the PDF to other apps through a chooser
    fun shareAction() {
        // A null file ends the share quietly, with no chooser shown.
        val file = runBlocking { async(block = CreatePdfDeferredFile(this@NewPayStubActivity, this@NewPayStubActivity)).await() } ?: return
        val share = Intent(Intent.ACTION_SEND)
        share.type = "application/pdf"
        // The authority string must be the one the FileProvider is declared with, or getUriForFile
        // throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "au.com.aldafen.payslipmaker.fileprovider", file))
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant lets the chosen app open the content URI without file access of its own.
        startActivity(Intent.createChooser(share, getString(R.string.pay_stub_share)))
    }

    // Draws the pay stub on an A4 page in the chosen template colour and writes it to <number>.pdf
    fun prepareFileAsync(context: Context): File? {
        val document = PdfDocument()
        // 595 by 842 points is A4 at 72 points per inch; all x and y values below are in these
        // points.
        val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
        val canvas = page.canvas
        val colours = context.resources.obtainTypedArray(R.array.template_colors)
        // The template setting indexes the colour array; an index without a colour gives 0.
        val colour = colours.getColor(SettingsModel(context).getTemplate(), 0)
        colours.recycle()

        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; color = Color.BLACK }
        val bold = Paint(text).apply { typeface = Typeface.DEFAULT_BOLD }
        val white = Paint(text).apply { color = Color.WHITE }

        // Header band: company on the left, number and date on the right
        canvas.drawRect(0f, 0f, 595f, 90f, Paint().apply { color = colour })
        canvas.drawText(SettingsModel(context).getCompanyName(), 40f, 40f, Paint(white).apply { textSize = 20f; typeface = Typeface.DEFAULT_BOLD })
        SettingsModel(context).getCompanyAddress().split("\n").forEachIndexed { i, line -> canvas.drawText(line, 40f, 58f + 12 * i, white) }
        val whiteRight = Paint(white).apply { textAlign = Paint.Align.RIGHT }
        // Right-aligned at x 555, which leaves a 40 point margin matching the left side.
        canvas.drawText(getString(R.string.pay_stub_number_label) + " " + numberText(), 555f, 40f, whiteRight)
        canvas.drawText(getString(R.string.pay_stub_date_label) + " " + dateToString(payStub.date, SettingsModel(context).getDateFormat()), 555f, 58f, whiteRight)

        canvas.drawText(getString(R.string.pay_stub_employee_label), 40f, 120f, text)
        canvas.drawText(payStub.employee, 110f, 120f, bold)

        // Each table returns the y below its last row, so the next block starts under it.
        var y = drawItems(canvas, 150f, getString(R.string.pay_stub_earnings), payStub.earnings, colour)
        y = drawItems(canvas, y + 10, getString(R.string.pay_stub_deductions), payStub.deductions, colour)

        // Totals
        val gross = payStub.earnings.sumOf { it.value }
        val deductions = payStub.deductions.sumOf { it.value }
        val boldRight = Paint(bold).apply { textAlign = Paint.Align.RIGHT }
        // The rule sits on the bottom of the deductions table, and each total row lies 16 points
        // lower.
        canvas.drawLine(340f, y, 555f, y, Paint().apply { color = colour })
        listOf(R.string.pay_stub_gross to gross, R.string.pay_stub_total_deductions to deductions, R.string.pay_stub_net to gross - deductions).forEach {
            y += 16
            canvas.drawText(getString(it.first), 340f, y, bold)
            canvas.drawText(format(it.second), 555f, y, boldRight)
        }

        // Comments are drawn line by line at 14 point steps; long lines are not wrapped and can
        // run off the page.
        if (payStub.showComments) {
            y += 30
            canvas.drawText(payStub.commentsTitle, 40f, y, Paint(bold).apply { color = colour })
            for (line in payStub.comments.split("\n")) {
                y += 14
                canvas.drawText(line, 40f, y, text)
            }
        }

        if (payStub.showSignature) {
            y += 20
            // With no decodable signature the space is still kept, and the line and title are
            // drawn.
            BitmapFactory.decodeByteArray(payStub.signatureBytes, 0, payStub.signatureBytes.size)?.let {
                // Fits the signature into 160 x 60 keeping its shape
                val scale = minOf(160f / it.width, 60f / it.height)
                canvas.drawBitmap(it, null, RectF(40f, y, 40f + it.width * scale, y + it.height * scale), null)
            }
            // 62 points clears the 60 point image area before the signature line.
            y += 62
            canvas.drawLine(40f, y, 200f, y, Paint().apply { color = colour })
            y += 12
            canvas.drawText(payStub.signatureTitle, 40f, y, text)
            y += 12
            // With signatureMatch on, the signature date shown is the pay stub date.
            canvas.drawText(dateToString(if (payStub.signatureMatch) payStub.date else payStub.signatureDate, SettingsModel(context).getDateFormat()), 40f, y, text)
        }
        document.finishPage(page)

        return try {
            // The file name comes from numberText, so saving the same number again overwrites the
            // earlier PDF.
            val file = File(context.filesDir, numberText() + ".pdf")
            FileOutputStream(file).use { document.writeTo(it) }
            file
        } catch (e: IOException) {
            null
        } finally {
            // Closed in finally so the document is released whether the write works or not.
            document.close()
        }
    }

    // One table of items: titles in the template colour, then hours, rate, value and YTD of each
    private fun drawItems(canvas: Canvas, top: Float, title: String, items: List<DataTypes.PayStubItem>, colour: Int): Float {
        val head = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; color = colour; typeface = Typeface.DEFAULT_BOLD }
        val headRight = Paint(head).apply { textAlign = Paint.Align.RIGHT }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; color = Color.BLACK }
        val right = Paint(text).apply { textAlign = Paint.Align.RIGHT }
        // Right edges of the hours, rate, value and YTD columns; text is right-aligned on them.
        val columns = floatArrayOf(300f, 380f, 465f, 555f)
        canvas.drawText(title, 40f, top, head)
        listOf(SettingsModel(this).getHoursTitle(), SettingsModel(this).getRateTitle(), SettingsModel(this).getValueTitle(), SettingsModel(this).getYtdTitle())
            .forEachIndexed { i, t -> canvas.drawText(t, columns[i], top, headRight) }
        canvas.drawLine(40f, top + 5, 555f, top + 5, Paint().apply { color = colour })
        // Rows start 16 points below the heading rule; an empty list returns top + 21.
        var y = top + 5
        for (item in items) {
            y += 16
            canvas.drawText(item.description, 40f, y, text)
            // Hours carry no currency sign; the YTD column includes this pay stub's value.
            listOf(format(item.hours, false), format(item.rate), format(item.value), format(item.ytd + item.value))
                .forEachIndexed { i, t -> canvas.drawText(t, columns[i], y, right) }
        }
        return y + 16
    }

    /**
     * The four zeros are fixed, not padding: with prefix "PS", number 12 gives "PS000012" and 123
     * gives "PS0000123".
     */
    private fun numberText() = SettingsModel(this).getPaystubPrefix() + "0000" + number

    // A number with the settings' decimal places, thousand and decimal symbols, and the currency in front or behind
    private fun format(value: Double, currency: Boolean = true): String {
        val settings = SettingsModel(this)
        // Locale.US makes ',' and '.' the grouping and decimal marks, and mapping each character
        // once means swapping them cannot clash: with 2 places, 1234.5 becomes "1,234.50", and
        // thousand " " with decimal "," makes "1 234,50".
        val text = String.format(Locale.US, "%,." + settings.getDecimalPlacement() + "f", value).map {
            when (it) {
                ',' -> settings.getThousandSymbol()
                '.' -> settings.getDecimalSymbol()
                else -> it.toString()
            }
        }.joinToString("")
        return if (!currency) text else if (settings.getCurrencyFront()) settings.getCurrency() + text else text + settings.getCurrency()
    }

    // Rows of an item list: description, value and YTD; tapping one edits it
    inner class ItemAdaptor(
        private val items: ArrayList<DataTypes.PayStubItem>,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Rows hold no fields; onBindViewHolder looks its views up each time.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pay_stub_item_row, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.row_description).text = item.description
            holder.itemView.findViewById<TextView>(R.id.row_value).text = format(item.value)
            // The row shows the YTD including this pay stub, the same sum the PDF prints.
            holder.itemView.findViewById<TextView>(R.id.row_ytd).text = format(item.ytd + item.value)
            // The position is read at click time, so rows shifted by a deleted deduction still
            // open the right item.
            holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
        }
    }
}
