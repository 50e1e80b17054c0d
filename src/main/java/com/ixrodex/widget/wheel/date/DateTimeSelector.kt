/*
 * A builder for a wheel-style date-time dialog. The setters store the range, the initial value and
 * the callback. build wraps them in a DateEntity, collects the day, hour, minute and AM/PM option
 * lists from it, and places one NumberPicker per list side by side in a single row. On OK, each
 * wheel's choice is written back into the entity, which produces the ZonedDateTime handed to
 * onDone.
 */
package com.ixrodex.widget.wheel.date

import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import com.melvetix.common.ext.min
import com.melvetix.common.ext.truncate2Years
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * A date-and-time picker dialog: day, hour, minute and AM/PM wheels over a DateEntity, limited to
 * start..end. The wheels are read into the DateEntity when Done is pressed.
 */
class DateTimeSelector {
    enum class AmOrPm { AM, PM }

    /**
     * The default range runs from now to three months ahead, and the default selection is now.
     */
    private var start = ZonedDateTime.now()
    private var end = ZonedDateTime.now().plusMonths(3)
    private var selected = ZonedDateTime.now()
    /**
     * Does nothing until onDone is set.
     */
    private var onDone: (ZonedDateTime) -> Unit = {}

    fun start(start: ZonedDateTime) = apply { this.start = start }

    fun end(end: ZonedDateTime) = apply { this.end = end }

    fun selected(selected: ZonedDateTime) = apply { this.selected = selected }

    fun onDone(cb: (ZonedDateTime) -> Unit) = apply { onDone = cb }

    fun build(context: Context): AlertDialog {
        val entity = DateEntity(start, end, selected)
        val row = LinearLayout(context)
        var days = emptyList<ZonedDateTime>()
        var hours = emptyList<Long>()
        var minutes = emptyList<Long>()
        var amOrPm = emptyList<AmOrPm>()
        // Days before the start's midnight or after the end instant are dropped, so the start day
        // stays listed even when start is mid-day.
        entity.getDays { all -> days = all.filter { !it.isBefore(entity.mStartTime.min()) && !it.isAfter(entity.mEndTime) } }
        entity.getHours { hours = it }
        entity.getMinutes { minutes = it }
        entity.getAmOrPm { amOrPm = it }
        // The entity keeps hours as 0..11; the hour wheel shows 12 for 0.
        val wheels = listOf(
            days.map { it.format(DateTimeFormatter.ofPattern("EEE, MMM d")) } to days.indexOf(entity.mSelectedDay.get().min()),
            hours.map { "$it" } to (entity.mSelectedHour.get() + 11) % 12,
            minutes.map { "%02d".format(it) } to entity.mSelectedMinute.get(),
            amOrPm.map { it.name } to amOrPm.indexOf(entity.mSelectedAmOrPm.get())
        ).map { (labels, index) ->
            NumberPicker(context).apply {
                minValue = 0
                maxValue = labels.size - 1
                displayedValues = labels.toTypedArray()
                // A value missing from its list falls back to the first entry, for example a
                // selected day outside the range where indexOf gives -1.
                value = index.coerceAtLeast(0)
                // Each wheel takes an equal share of the row width. -2 is WRAP_CONTENT height.
                row.addView(this, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
        return AlertDialog.Builder(context)
            .setView(row)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val day = days[wheels[0].value].toLocalDate()
                // withDay takes the offset from 1 January of the selected day's year. For example,
                // the 34th day of that year gives 33.
                entity.withDay(ChronoUnit.DAYS.between(entity.mSelectedDay.get().truncate2Years().toLocalDate(), day).toInt())
                // % 12 maps a wheel label of 12 back to the entity's 0 and leaves 1..11 unchanged.
                entity.withHour((hours[wheels[1].value] % 12).toInt())
                entity.withMinute(minutes[wheels[2].value].toInt())
                entity.withAmOrPm(amOrPm[wheels[3].value])
                val time = entity.toZonedDateTime()
                // A result before start is replaced by start, and one after end by end.
                onDone(if (time.isBefore(start)) start else if (time.isAfter(end)) end else time)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
