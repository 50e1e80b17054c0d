/*
 * Holds a date-time picker's range and its clamped starting selection, split into observable day,
 * 12-hour hour, minute and AM/PM parts. The get methods pass fixed option lists to a callback,
 * each with method sets one part, and toZonedDateTime recombines the parts.
 */
package com.ixrodex.widget.wheel.date

import com.ixrodex.widget.wheel.date.DateTimeSelector.AmOrPm
import com.melvetix.common.ext.Observer
import com.melvetix.common.ext.min
import com.melvetix.common.ext.plusDays
import com.melvetix.common.ext.plusHours
import com.melvetix.common.ext.plusMinutes
import com.melvetix.common.ext.truncate2Day
import com.melvetix.common.ext.truncate2Years
import org.threeten.bp.ZonedDateTime

class DateEntity(var mStartTime: ZonedDateTime, var mEndTime: ZonedDateTime, mSelectedTime: ZonedDateTime) {
	val mSelectedDay: Observer<ZonedDateTime>
	val mSelectedHour: Observer<Int> // 12 hour format
	val mSelectedMinute: Observer<Int>
	val mSelectedAmOrPm: Observer<AmOrPm>

	init {
		//结束时间早于开始时间时，默认结束时间为开始时间后90天
		if (mEndTime.isBefore(mStartTime)) mEndTime = mStartTime.plusDays(90)

		// A selection outside the range is clamped to the nearer bound, using the end time as
		// adjusted above.
		val time = when {
			mSelectedTime.isBefore(mStartTime) -> mStartTime
			mSelectedTime.isAfter(mEndTime) -> mEndTime
			else -> mSelectedTime
		}

		mSelectedDay = Observer(time.truncate2Day())
		// For 15:30 this stores hour 3, PM and minute 30; toZonedDateTime rebuilds 3 + 12 = 15
		// hours plus 30 minutes.
		mSelectedHour = Observer(time.hour % 12)
		mSelectedMinute = Observer(time.minute)
		mSelectedAmOrPm = Observer(if (time.hour < 12) AmOrPm.AM else AmOrPm.PM)
	}

	fun getDays(method: (days: List<ZonedDateTime>) -> Unit) {
		val older = mStartTime.min()
		// Passes 201 days, at offsets -100 through 100 from mStartTime.min().
		method((-100..100).map {
			older.plusDays(it)
		})
	}

	fun getHours(method: (hours: List<Long>) -> Unit) {
		method((1L..12L).toList())
	}

	fun getMinutes(method: (minutes: List<Long>) -> Unit) {
		method((0..59).map { it.toLong() }.toList())
	}

	fun getAmOrPm(method: (list: List<AmOrPm>) -> Unit) {
		method(listOf(AmOrPm.AM, AmOrPm.PM))
	}

	fun withDay(day: Int) {
		mSelectedDay.set(mSelectedDay.get().truncate2Years().plusDays(day))
	}

	fun withHour(hour: Int) {
		mSelectedHour.set(hour)
	}

	fun withMinute(minute: Int) {
		mSelectedMinute.set(minute)
	}

	fun withAmOrPm(amOrPm: AmOrPm) {
		mSelectedAmOrPm.set(amOrPm)
	}

	fun toZonedDateTime(): ZonedDateTime {
		return mSelectedDay.get().truncate2Day()
				.plusHours(mSelectedHour.get() + if (mSelectedAmOrPm.get() == AmOrPm.PM) 12 else 0)
				.plusMinutes(mSelectedMinute.get())
	}
}
