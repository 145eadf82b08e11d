/*
 * Gathers stateless UI helpers that activities and fragments call directly through the companion
 * object: Glide image loading, runtime-permission-gated photo picking, date and text-input
 * dialogs, styled SpannableStrings, debounced search fields, and intents for phone, mail, links
 * and the Play Store. Most helpers return early or do nothing on null or empty input rather than
 * failing. Several steps are asynchronous: image downloads, permission requests and search
 * debouncing all report back through callbacks. The image-picker helpers work as a pair, with
 * onImagePicker starting the picker and getFilesFromPicker reading the paths from the result
 * Intent.
 */
package com.dravelin.agoa.utils

import android.Manifest
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fxn.pix.Options
import com.fxn.pix.Pix
import com.jakewharton.rxbinding.widget.RxTextView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.data.model.Update
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.ui.dialogs.GateInputDialog
import com.dravelin.agoa.ui.widgets.misc.TrmDivider
import com.dravelin.agoa.ui.widgets.pickers.TrmDateAndTimePickerDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers

class TrmUtils {
    companion object {

         /**
          * Corner radii are in dp and go through convertDpToPixel in getRoundedCorners and
          * getLargeRoundedCorners.
          */
         val ROUNDED_CORNER = 4
         val LARGE_ROUNDED_CORNER = 12

         fun isTablet(context: Context): Boolean {
            return context.resources.getBoolean(R.bool.isTablet)
        }

         fun isPortrait(context: Context): Boolean {
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }

        /**
         * Integer division truncates the result, so 3 dp at densityDpi 240 gives 720 / 160 = 4 px,
         * not 4.5.
         */
        fun convertDpToPixel(context: Context, dp: Int): Int {
            // Multiplies before dividing by 160, so at densityDpi 240 4 dp becomes 6 px.
            return dp * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        }

         fun getScreenWidth(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x
        }

         /**
          * An empty or null url clears the view, so a recycled ImageView does not keep showing an
          * earlier picture.
          */
         fun displayImage(context: Context, url: String?, imageView: ImageView) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(context).load(url).into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }

         fun displayImage(fragment: Fragment, url: String?, imageView: ImageView) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(fragment).load(url).into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }

         /**
          * Unlike the url overloads without options, a null file leaves the current drawable in
          * place.
          */
         fun displayImage(context: Context, file: File?, imageView: ImageView) {
            file?.let { Glide.with(context).load(it).into(imageView) }
        }

         /**
          * An empty url leaves the current drawable untouched; it is not cleared.
          */
         fun displayImage(context: Context, url: String?, imageView: ImageView, transformation: RequestOptions) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(context).load(url).apply(transformation).into(imageView)
            }
        }

         fun displayImage(context: Context, resource: Int?, imageView: ImageView, transformation: RequestOptions) {
            resource?.let { Glide.with(context).load(it).apply(transformation).into(imageView) }
        }

         /**
          * The string is decoded with Base64.DEFAULT, and the raw bytes are handed to Glide, which
          * works out the image format itself.
          */
         fun displayImageFromBase64(context: Context, data: String?, imageView: ImageView) {
            if (!TextUtils.isEmpty(data)) {
                val imageBytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT)
                Glide.with(context).load(imageBytes).into(imageView)
            }
        }

         fun displayImage(fragment: Fragment, url: String?, imageView: ImageView, transformation: RequestOptions) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(fragment).load(url).apply(transformation).into(imageView)
            }
        }


        /**
         * CustomTarget with no size loads the bitmap at its original size. If the load fails, the
         * callback is never called, because only onResourceReady forwards the result.
         */
        fun downloadImageFromUri(context: Context, url: String, callback: (Bitmap) -> Unit = {}) {
            Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                // Left empty because the bitmap is handed straight to the callback and this target
                // keeps no reference to it.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback(resource)
                }

            })
        }

        /**
         * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line
         * breaks in the output, and the callback runs only if the download succeeds.
         */
        fun downloadImageToBase64(context: Context, url: String, callback: (String) -> Unit) {
            downloadImageFromUri(context, url) { bitmap ->
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val imageBytes = stream.toByteArray()
                val base64String = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT)
                callback(base64String)
            }
        }

        fun getRoundedCorners(context: Context): RequestOptions {
            return RequestOptions.bitmapTransform(RoundedCornersTransformation(convertDpToPixel(context,ROUNDED_CORNER),0))
        }

        fun getLargeRoundedCorners(context: Context): RequestOptions {
            return RequestOptions.bitmapTransform(RoundedCornersTransformation(convertDpToPixel(context,LARGE_ROUNDED_CORNER),0))
        }

        fun getCircleTransformation(): RequestOptions {
            return RequestOptions.circleCropTransform()
        }

        /**
         * Both bounds are inclusive: randInt(1, 3) calls nextInt(3) and returns 1, 2 or 3. max
         * must be at least min, or nextInt gets a non-positive bound and throws.
         */
        fun randInt(min: Int, max: Int): Int {
            val rand = Random()
            return rand.nextInt(max - min + 1) + min
        }

        /**
         * The dialog opens on the day of date, and the callback gets only the day the user
         * confirms.
         */
        fun openDatepicker(context: Context, date: Date, callback: (Date) -> Unit = {}) {
            // To hide the Keyboard
            if (context is TrmActivity) {
                context.hideKeyboard()
            }

            val currentDate = Calendar.getInstance()
            currentDate.time = date
            val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val chosendate = Calendar.getInstance()
                chosendate.set(Calendar.YEAR, year)
                chosendate.set(Calendar.MONTH, month)
                chosendate.set(Calendar.DAY_OF_MONTH, day)
                callback(chosendate.time)
            }
            val datepicker = DatePickerDialog(
                context, R.style.DialogTheme, onDateSetListener, currentDate.get(Calendar.YEAR), currentDate.get(
                    Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)
            )
            // The dialog itself is passed as the click listener, so these buttons only change the
            // labels and keep the dialog's own confirm and cancel handling.
            datepicker.setButton(DatePickerDialog.BUTTON_POSITIVE, context.getString(R.string.confirm), datepicker)
            datepicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), datepicker)
            datepicker.show()
        }

        fun onDateTimePicker(context: Context, date: Date?, callback: (Date?) -> Unit = {}, reset: Boolean = false,
                    maxDate: Date? = null, minDate: Date? = null, title: String? = null) {
            // A null date opens the picker at the current moment. The value is converted with
            // getDateTimezoned before display and converted back with getDateDetimezoned before
            // the callback.
            val localSelectedDate = TrmDateUtils.getDateTimezoned(date ?: Date())
            TrmDateAndTimePickerDialog.Builder(context)
                .mainColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .backgroundColor(Color.WHITE)
                .title(title)
                .setDate(localSelectedDate)
                .setHasReset(reset)
                .maxDateRange(maxDate)
                .minDateRange(minDate)
                .minutesStep(1)
                .listener(object : TrmDateAndTimePickerDialog.Listener {
                    override fun onDateSelected(date: Date?) {
                        if (date != null) {
                            // A selection is dropped silently when maxDate is set and is not after
                            // it. Selecting exactly maxDate therefore also gives no callback.
                            if (!(maxDate != null && !maxDate.after(date))) {
                                callback(TrmDateUtils.getDateDetimezoned(date))
                            }
                        } else {
                            // A null date comes from the picker when no date is selected and is
                            // passed on unchanged, so callers must handle null.
                            callback(null)
                        }
                    }
                }).display()

        }
        fun openTextInputDialog(context: Context, title: String, text: String, copyButton: String, value: String?, callback: (String?, Boolean) -> Unit) {
            GateInputDialog(context, title, text, copyButton, value, callback).open()
        }

        /**
         * The permission set depends on API level: 33 and up asks for CAMERA and
         * READ_MEDIA_IMAGES; 29 to 32 asks for CAMERA and READ_EXTERNAL_STORAGE; 28 and below also
         * asks for WRITE_EXTERNAL_STORAGE.
         */
        fun onImagePicker(fragment: Fragment, code: Int) {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            // RxPermissions reports one combined result, true only when every permission is
            // granted. On denial nothing happens, and the caller gets no signal.
            RxPermissions(fragment)
                .request(*permissions)
                .subscribe { granted ->
                    if (granted) {
                        openPixPicker(fragment, code)
                    }
                }
        }

        /**
         * Opens the picker for up to 10 pictures with the back camera, locked to portrait. The
         * result comes back to the fragment tagged with code, and getFilesFromPicker reads it.
         */
        private fun openPixPicker(fragment: Fragment, code: Int) {
            val options = Options.init()
                .setRequestCode(code)
                .setCount(10)
                .setFrontfacing(false)
                .setMode(Options.Mode.Picture)
                .setScreenOrientation(Configuration.ORIENTATION_PORTRAIT)

            Pix.start(fragment, options)
        }

        fun getFilesFromPicker(data: Intent): List<File> {
            // A result Intent without Pix.IMAGE_RESULTS gives an empty list rather than null.
            return data.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.map { File(it) } ?: emptyList()
        }

        /**
         * The title is a String, while the message and both labels are resource ids. Each button
         * dismisses the dialog before running its callback.
         */
        fun openChoice(context: Context, title: String, message: Int, negativeLabel: Int, positiveLabel: Int,
                               negativeCallback: () -> Unit = {}, positiveCallback: () -> Unit = {}) {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeLabel) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    negativeCallback()
                }
                .setPositiveButton(positiveLabel) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    positiveCallback()
                }
            .create()
            .show()
        }

        fun openInfo(context: Context, message: String?, positiveLabel: Int = android.R.string.ok) {
            // A null or empty message shows no dialog at all.
            if (message.isNullOrEmpty()) return
            AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveLabel) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }
            .create()
            .show()
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            // A missing service or no active network both give false, because the null-safe chain
            // ends in a comparison with true.
            return activeNetworkInfo?.isConnected == true

        }

        fun setListDivider(context: Context, recyclerView: RecyclerView) {
            // The !! throws if the list_separator drawable cannot be resolved.
            val divider = ContextCompat.getDrawable(context, R.drawable.list_separator)!!
            recyclerView.addItemDecoration(TrmDivider(divider))
        }

        /**
         * The pieces are joined with no separator, and only bold1 is bold: ("Total: ", "12", "
         * items") makes "12" bold at 7..9. A call with exactly two arguments does not reach this
         * overload, because Kotlin picks the one that needs no default values.
         */
        fun makeTextWithBold(text1: String, bold1: String, text2: String = ""): SpannableString {
            val cs = SpannableString(text1 + bold1 + text2)
            cs.setSpan(StyleSpan(Typeface.BOLD), text1.length, text1.length + bold1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }
        /**
         * Inserts a space and bolds the first part: ("Name", "value") gives "Name value" with 0..4
         * bold.
         */
        fun makeTextWithBold(text: String, suffix: String): SpannableString {
            val cs = SpannableString("$text $suffix")
            cs.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }

        fun makeTextRequired(context: Context, text1: String): SpannableString {
            // Only the appended asterisk is colored, with a span one character long.
            val cs = SpannableString("$text1*")
            cs.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), text1.length, text1.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }

        /**
         * diff is shown as a superscript: -3 gives "-3", 2 gives "+2", and 0 gives two spaces so
         * the text keeps roughly the same width. With text "Score" and diff 2, the span covers
         * 5..7 of "Score+2".
         */
        fun makeTextWithIndice(text: String, diff: Int): SpannableString {
            val superTextDisplay = if (diff < 0) diff.toString() else if (diff == 0) "  " else "+$diff"
            val cs = SpannableString(text + superTextDisplay)

            cs.setSpan(object : MetricAffectingSpan() {
                override fun updateMeasureState(tp: TextPaint) {
                    // Measuring delegates to drawing, so layout reserves space for the same
                    // shrunk, raised glyphs that are drawn.
                    updateDrawState(tp)
                }

                override fun updateDrawState(tp: TextPaint) {
                    // ascent() is negative, so adding 60 % of it moves the baseline up. The ascent
                    // is read before textSize is reduced to 60 %, so the lift is based on the
                    // full-size font.
                    tp.baselineShift += (tp.ascent() * 0.6).toInt()
                    tp.textSize = tp.textSize * 0.6f
                }
            }, text.length, text.length + superTextDisplay.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }

        fun make2BoldWithText(bold1: String, text1: String, bold2: String): SpannableString {
            val cs = SpannableString(bold1 + text1 + bold2)
            cs.setSpan(StyleSpan(Typeface.BOLD), 0, bold1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The second span starts after bold1 and text1, so only the outer parts are bold:
            // ("A", " vs ", "B") bolds 0..1 and 5..6.
            cs.setSpan(StyleSpan(Typeface.BOLD), bold1.length + text1.length, bold1.length + text1.length + bold2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }
        fun makeStartBoldWithText(bold1: String, text1: String, text2: String): SpannableString {
            val cs = SpannableString(bold1 + text1 + text2)
            cs.setSpan(StyleSpan(Typeface.BOLD), 0, bold1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }

        fun makeEndBoldWithText(text1: String, text2: String, bold1: String): SpannableString {
            val cs = SpannableString(text1 + text2 + bold1)
            // Only the trailing bold1 is bold, starting after the combined length of text1 and
            // text2.
            cs.setSpan(StyleSpan(Typeface.BOLD), text1.length + text2.length, text1.length + text2.length + bold1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return cs
        }

        fun makeSearchField(search: EditText, listener: (text: String) -> Unit) {
            makeSearchField(search, 0, listener)
        }
        fun makeSearchField(search: EditText, minlength: Int, listener: (text: String) -> Unit) {
            makeSearchField(search, minlength, 300L, listener)
        }
        /**
         * debounce waits until delay ms pass with no change, so typing "abc" quickly gives one
         * callback. debounce runs on a background scheduler in RxJava, which is why observeOn
         * moves listener back to the main thread.
         */
        fun makeSearchField(search: EditText, minlength: Int, delay: Long, listener: (text: String) -> Unit) {
            RxTextView.textChanges(search)
                .debounce(delay, TimeUnit.MILLISECONDS)
                .filter { search.text.toString().length >= minlength }
                .map { it.toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { listener(it) }
        }

        /**
         * A null text copies nothing and posts nothing. Otherwise the label is copied and then
         * posted on the default EventBus as a TrmMessageEvent.
         */
        fun copyToClip(context: Context, text: String?, label: String) {
            if (text != null) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(label, text)
                clipboard.setPrimaryClip(clip)
                EventBus.getDefault().post(TrmMessageEvent(label))
            }
        }

        fun openPhoneOrMail(context: Context, text: String?) {
            if (text.isNullOrEmpty()) {
                return
            }

            // Any text that fails isEmailValid is treated as a phone number, even if it is not
            // one.
            if (isEmailValid(text)) {
                openEmail(context, text)
            } else {
                openPhone(context, text)
            }
        }

        fun openPhone(context: Context, phone: String?) {
            if (phone.isNullOrEmpty()) {
                return
            }

            // ACTION_DIAL only prefills the dialer, so no call permission is needed. Any
            // exception, such as no app to handle the intent, is ignored.
            try {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phone")
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }

        fun openEmail(context: Context, email: String?) {
            if (email.isNullOrEmpty()) {
                return
            }

            try {
                // The empty mailto: URI limits handlers to mail apps, and the address is passed
                // through EXTRA_EMAIL as a one-element array.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }

        fun openLink(context: Context, link: String?) {
            if (link.isNullOrEmpty()) {
                return
            }

            // The link is parsed as given, with no scheme added, and a failure to start an
            // activity is ignored.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link)
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }

        fun isEmailValid(email: String?): Boolean {
            val pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }

        fun localeDecimalInput(editText: EditText) {
            // Each change swaps the key listener, so the field accepts at most one decimal
            // separator. "12" still accepts "." or ",", but after "12.5" only digits are accepted
            // until the separator is deleted.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (!s.toString().contains(",") && !s.toString().contains(".")) {
                        editText.keyListener = DigitsKeyListener.getInstance("0123456789.,")
                    } else {
                        editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        fun getColor(context: Context, colorRes: Int): String {
            // Masking with 0x00ffffff drops alpha, and toHexString drops leading zeros, so the
            // loop pads back to six digits: pure blue 0xFF0000FF becomes "ff" and then "#0000ff".
            var initialColor: String = Integer.toHexString(ContextCompat.getColor(context, colorRes) and 0x00ffffff)
            while (initialColor.length < 6) {
                initialColor = "0$initialColor"
            }
            return "#$initialColor"
        }

        fun setTextviewWidth(textview: TextView, text: String) {
            // The measured text width leaves out horizontal padding, so it is added to get the
            // view width. layoutParams must already be set, meaning the view is attached to a
            // parent or has had params assigned.
            val addWidth = textview.paddingLeft + textview.paddingRight
            val lp = textview.layoutParams
            lp.width = getTextWidth(textview, text) + addWidth
            textview.layoutParams = lp
        }

        /**
         * Measures with the view's base paint over the whole span, so any span styling inside it
         * is not part of the width.
         */
        fun setTextviewWidth(textview: TextView, span: SpannableString) {
            val addWidth = textview.paddingLeft + textview.paddingRight
            val lp = textview.layoutParams
            lp.width = getTextWidth(textview, span) + addWidth
            textview.layoutParams = lp
        }

        fun setTextviewWidth(textview: TextView, length: Int) {
            // Sizes the view to length copies of "M", so later text of up to that many characters
            // is expected to fit.
            val text = "M".repeat(length)
            setTextviewWidth(textview, text)
        }

        private fun getTextWidth(textView: TextView, text: String): Int {
            return textView.paint.measureText(text).toInt()
        }

        private fun getTextWidth(textView: TextView, span: SpannableString): Int {
            return textView.paint.measureText(span, 0, span.length).toInt()
        }

        /**
         * When isUpToDate is true, no dialog is shown. Otherwise the builder starts in the
         * mandatory form, with the update_needed title and not cancelable, and the optional case
         * below switches the title and allows cancel.
         */
        fun showUpdateDialog(activity: TrmActivity, update: Update) {
            if (update.isUpToDate()) { return }

            val dialogBuilder = android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.update_needed)
                .setMessage(update.message)
                .setCancelable(false)
                .setNegativeButton(R.string.open_google_play) { dialogInterface, _ ->
                    openPlayStore(activity)
                    // The store opens first and the dialog is dismissed afterwards. With a
                    // mandatory update, the app stays open behind the store.
                    dialogInterface.dismiss()
                }
                .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Only when isMandatoryUpdate is true does OK close every activity in the task
                    // with finishAffinity. For other states it just dismisses the dialog.
                    if (update.isMandatoryUpdate()) {
                        activity.finishAffinity()
                    }
                }

            if (update.isOptionalUpdate()) {
                dialogBuilder.setTitle(R.string.update_available)
                dialogBuilder.setCancelable(true)
            }

            dialogBuilder.create().show()
        }

        fun openPlayStore(context: Context) {
            try {
                // The market: scheme is tried first, and the https store page is the fallback when
                // no activity handles it. The fallback call is not wrapped in a try.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
            }
        }

        fun stroke(textView: TextView) {
            // Uses OR so any existing paint flags, such as underline or anti-aliasing, are kept.
            textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

    }
}
