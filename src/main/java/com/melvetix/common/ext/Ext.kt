/*
 * General Kotlin extensions plus a small observable value. Observer holds a value and calls its
 * listeners on every set. The EditText bind helpers use it for two-way text binding and compare
 * strings in both directions, so an update from one side does not echo back. The rest are view,
 * dialog, resource, JSON and threetenbp time shorthands.
 */
package com.melvetix.common.ext

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/** A small observable value: every set() is delivered, and a new observer gets the current value at once. */
class Observer<T>(private var value: T) {
    private val observers = ArrayList<(T) -> Unit>()

    fun get(): T = value

    fun set(value: T) {
        this.value = value
        // Iterates a copy, so a listener that registers another during the callback does not cause
        // a ConcurrentModificationException.
        observers.toList().forEach { it(value) }
    }

    fun observeForever(observer: (T) -> Unit) {
        observers.add(observer)
        observer(value)
    }
}

// Views
fun View.gone(isGone: Boolean = true) {
    // GONE rather than INVISIBLE, so the view also gives up its layout space.
    visibility = if (isGone) View.GONE else View.VISIBLE
}

fun View.visible(isVisible: Boolean = true) = gone(!isVisible)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * Uses this group as parent so its layout params apply, without attaching unless asked.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun Context.inflate(@LayoutRes layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    LayoutInflater.from(this).inflate(layoutId, root, attachToRoot)

fun Context.string(@StringRes id: Int, vararg args: Any): String = getString(id, *args)

fun View.string(@StringRes id: Int, vararg args: Any): String = context.string(id, *args)

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun ViewPager.addOnPageChangeListener(onSelected: (position: Int) -> Unit) =
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = onSelected(position)
    })

/** Two-way binding: the text follows the observer and typing sets it. */
@JvmName("bind2ObserverString")
fun EditText.bind2Observer(observer: Observer<String>) = bind(observer) { it.toString() }

@JvmName("bind2ObserverSpanned")
fun EditText.bind2Observer(observer: Observer<Spanned>) = bind(observer) { SpannableString(it) }

private fun <T : CharSequence> EditText.bind(observer: Observer<T>, convert: (CharSequence) -> T) {
    // This comparison breaks the loop: setText fires the text watcher, which would otherwise set
    // the observer again.
    observer.observeForever { if (it.toString() != text.toString()) setText(it) }
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Skips set when the observer already holds this text, for example right after setText
            // from the observer side.
            if (s.toString() != observer.get().toString()) observer.set(convert(s))
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

// Dialogs, called after show() so the window exists
fun <T : Dialog> T.transparentBackground(): T = apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

fun <T : Dialog> T.width(fraction: Float): T = apply {
    // Width is a fraction of screen width, for example 0.8 on a 1080-pixel screen gives 864
    // pixels. The height wraps content.
    window?.setLayout((context.resources.displayMetrics.widthPixels * fraction).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}

fun <T : Dialog> T.setDimAmount(amount: Float): T = apply { window?.setDimAmount(amount) }

// Values
fun MutableLiveData<String>.get(): String = value ?: ""

fun Long?.isNullOrZero() = this == null || this == 0L

/**
 * Surrounding spaces are ignored, so ' 42 ' gives 42. Blank, non-numeric or out-of-Int-range text
 * gives 0.
 */
fun String.toNumber(): Int = trim().toIntOrNull() ?: 0

fun <T> Iterable<T>.toArrayList(): ArrayList<T> = toCollection(ArrayList())

fun JSONObject.param(key: String, value: Any?): JSONObject = put(key, value)

/**
 * Sends the object's JSON text as a UTF-8 JSON request body.
 */
fun JSONObject.requestBody(): RequestBody =
    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toString())

// Time (threetenbp); epoch values are milliseconds
fun ZonedDateTime.isSameDay(other: ZonedDateTime) = toLocalDate() == other.withZoneSameInstant(zone).toLocalDate()

/**
 * Midnight at the start of the day, in the value's own zone.
 */
fun ZonedDateTime.min(): ZonedDateTime = truncatedTo(ChronoUnit.DAYS)

/**
 * The last millisecond of the day: next midnight minus 1 ms, which is 23:59:59.999.
 */
fun ZonedDateTime.max(): ZonedDateTime = min().plusDays(1).minusNanos(1_000_000)

fun ZonedDateTime.plusDays(days: Int): ZonedDateTime = plusDays(days.toLong())

fun ZonedDateTime.plusHours(hours: Int): ZonedDateTime = plusHours(hours.toLong())

fun ZonedDateTime.plusMinutes(minutes: Int): ZonedDateTime = plusMinutes(minutes.toLong())

fun ZonedDateTime.truncate2Day(): ZonedDateTime = truncatedTo(ChronoUnit.DAYS)

/**
 * The first day of the year at midnight, in the same zone.
 */
fun ZonedDateTime.truncate2Years(): ZonedDateTime = withDayOfYear(1).truncatedTo(ChronoUnit.DAYS)

/**
 * Drops seconds and nanoseconds, so 10:15:42 becomes 10:15:00.
 */
fun ZonedDateTime.truncate2Min(): ZonedDateTime = truncatedTo(ChronoUnit.MINUTES)

fun ZonedDateTime.toEpochMilli(): Long = toInstant().toEpochMilli()

/**
 * The pattern must yield a zone, such as an offset or a zone id, or ZonedDateTime.parse throws.
 */
fun String.toEpochMilli(pattern: String): Long = ZonedDateTime.parse(this, DateTimeFormatter.ofPattern(pattern)).toEpochMilli()

/**
 * Uses the device's default zone.
 */
fun Long.toZonedDateTime(): ZonedDateTime = Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault())
