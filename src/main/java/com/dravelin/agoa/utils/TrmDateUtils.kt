/*
 * Formats, parses, shifts and compares java.util.Date values against one shared zone held in the
 * companion's timezone field. setTimezone picks that zone: the device zone, an airport's zone name
 * or UTC. Most formatters and calendar helpers then build a Calendar or SimpleDateFormat in that
 * zone, so it must be set before output is produced, and changing it affects every later call. All
 * formatters go through formatDate, which uses English names and capitalises the first character.
 * The duration helpers take signed second differences from getDateDiff and turn them into compact
 * strings such as "+1d2h3m" or "01:03".
 */
package com.dravelin.agoa.utils

import android.content.Context
import android.text.TextUtils
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class TrmDateUtils {

    companion object {

        /**
         * Mutable zone shared by every helper that calls Calendar.getInstance(timezone) or
         * formatDate. It starts as the device zone and changes only when it is reassigned, for
         * example through setTimezone.
         */
        var timezone: TimeZone = TimeZone.getDefault()

        /**
         * Returns the current instant shifted by the app zone's offset minus the device's offset.
         * Formatting the result in the device zone then shows the app zone's wall clock. Example:
         * device at UTC+1 and app zone UTC gives 0 - 3600000 ms, so a device reading of 14:00
         * comes out as 13:00.
         */
        fun makeNewDate(): Date {
            val rightNow = Date()
            val offsetFromUtc = TimeZone.getDefault().getOffset(rightNow.time)
            val currentOffsetFromUtc = timezone.getOffset(rightNow.time)

            val calendar = Calendar.getInstance()
            calendar.time = rightNow
            calendar.add(Calendar.MILLISECOND, currentOffsetFromUtc - offsetFromUtc)
            return calendar.time
        }

        /**
         * AIRPORT with a null airport or a null or empty zoneName falls back to the device zone.
         * An ID that TimeZone does not recognise resolves to GMT, as java.util.TimeZone does for
         * unknown IDs.
         */
        fun setTimezone(timezoneType: ApplicationTimezone, airport: Airport? = null) {
            when (timezoneType) {
                ApplicationTimezone.LOCAL -> {
                    timezone = TimeZone.getDefault()
                }
                ApplicationTimezone.AIRPORT -> {
                    timezone = if(airport?.zoneName.isNullOrEmpty())
                        TimeZone.getDefault()
                    else
                        TimeZone.getTimeZone(airport?.zoneName)
                }
                ApplicationTimezone.UTC -> {
                    timezone = TimeZone.getTimeZone("UTC")
                }
            }
        }
        fun ucfirst(chaine: String): String {
            // Upper-cases only the first character using the default locale and leaves the rest as
            // is.
            return chaine.substring(0, 1).uppercase(Locale.getDefault()) + chaine.substring(1)
        }

        /**
         * A null time gives an empty string rather than null. Otherwise the epoch milliseconds are
         * formatted as HH:mm in the app zone.
         */
        fun formatHour(time: Long?): String? {
            if (time == null) {
                return ""
            }

            val date = Date()
            date.time = time
            return formatDateHour(date)
        }

        /**
         * Returns the same calendar day at exactly 12:00:00.000 in the app zone. A null time gives
         * null.
         */
        fun makeDayDate(time: Long?): Date? {
            if (time == null) {
                return null
            }

            val date = Date()
            date.time = time
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 12)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time

        }

        /**
         * A null date gives "". Month and day names are always English, whatever the device
         * locale, and the pattern is rendered in the app zone.
         */
        fun formatDate(date: Date?, format: String): String {
            if (date == null)
                return ""
            val dateFormat = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat.timeZone = Calendar.getInstance(timezone).timeZone
            return ucfirst(dateFormat.format(date))
        }


        fun formatDateDefault(date: Date?): String {
            return formatDate(date, "dd/MM")
        }

        fun formatHour(date: Date?): String {
            return formatDate(date, "HH:mm")
        }

        fun formatDateYearMontDays(date: Date?): String {
            return formatDate(date, "yyyy-MM-dd")
        }

        fun formatDateDayMonthYear(date: Date?): String {
            // Upper-cases the whole result, so the English month abbreviation appears in capitals
            // between the day and the two-digit year.
            return formatDate(date, "ddMMMyy").uppercase()
        }

        fun formatDateNotDot(date: Date?): String {
            // Removes every '.' that appears in the upper-cased day/month/year string.
            return formatDateDayMonthYear(date).replace(".", "")
        }

        fun formatDateHour(date: Date?): String {
            return formatDate(date, "HH:mm")
        }

        fun formatDateFull(date: Date?): String {
            return formatDate(date, "ddMMMyy HH:mm")
        }

        fun formatDateFullWithTime(date: Date?): String {
            return formatDate(date, "d MMMM yyyy 'at' HH:mm")
        }

        fun formatTodayWithTime(context: Context, date: Date?): String {
            // The leading space in the pattern is part of the time text that is substituted into
            // the today_time string resource.
            return String.format(context.getString(R.string.today_time), formatDate(date, " HH:mm"))
        }

        fun formatDateFullWithDayAndTime(date: Date?): String {
            // The 'à' is a literal in the pattern, but the day and month names still come out in
            // English because formatDate uses Locale.ENGLISH.
            return formatDate(date, "EEEE d MMMM yyyy à HH:mm")
        }

        fun formatDateFullWithDayAndTimeNoYear(date: Date?): String {
            return formatDate(date, "EEEE d MMMM à HH:mm")
        }

        fun formatDateDayAndMonth(date: Date?): String {
            return formatDate(date, "EEEE dd MMMM")
        }

        fun formatDateDayAndFullMonth(date: Date?): String {
            return formatDate(date, "dd MMMM")
        }

        fun formatDateWs(date: Date): String {
            return formatDate(date, "yyyy-MM-dd'T'HH:mm")
        }

        fun formatDateClose(date: Date?): String {
            return formatDate(date, "HH:mm (yyyy-MM-dd)")
        }
        fun formatDateWsWithZone(date: Date): String {
            // The Z letter writes the app zone's numeric offset for that instant, such as +0100.
            return formatDate(date, "yyyy-MM-dd'T'HH:mm:ssZ")
        }

        fun formatDateMonthYear(date: Date?): String {
            return formatDate(date, "MMMM yyyy")
        }

        /**
         * Keeps hours and minutes and zeroes the seconds and milliseconds, so the result is never
         * later than the input.
         */
        fun roundToMinuteDown(date: Date): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

        /**
         * Shifting is done in the app zone's calendar, so if the target month is shorter the day
         * of month is clamped to that month's last day, as Calendar.add does.
         */
        fun addMonths(date: Date, months: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.MONTH, months)
            return calendar.time
        }

        fun addYears(date: Date, years: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.YEAR, years)
            return calendar.time
        }

        fun addDays(date: Date, days: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.DATE, days)
            return calendar.time
        }

        fun addHours(date: Date, hours: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.HOUR, hours)
            return calendar.time
        }

        fun addSeconds(date: Date, seconds: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.SECOND, seconds)
            return calendar.time
        }

        fun addMinutes(date: Date, minutes: Int): Date {
            val calendar = Calendar.getInstance(timezone)
            calendar.time = date
            calendar.add(Calendar.MINUTE, minutes)
            return calendar.time
        }

        fun formatYearAndMonth(date: Date?): String {
            return formatDate(date, "yyyy-MM")
        }

        @Throws(ParseException::class)
        fun formatDateFromString(string: String?, output: String = "dd/MM/yyyy"): String? {
            // Parses year-month-day text in the device zone and re-emits it with output in the app
            // zone. Null text gives null, and malformed text throws ParseException.
            val date = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
            ).parse(string ?: return null) ?: return null
            return formatDate(date, output)
        }

        /**
         * Returns the absolute gap in whole seconds, truncated. If either date is null the result
         * is 0, not an error.
         */
        fun difference(date1: Date?, date2: Date?): Int {
            if (date1 != null && date2 != null) {
                return difference(date1.time, date2.time)
            }

            return 0
        }

        fun difference(date1: Long?, date2: Long?): Int {
            if (date1 != null && date2 != null) {
                return (abs(date1 - date2) / 1000).toInt()
            }

            return 0
        }

        fun formatDifference(
            date1: Date?,
            date2: Date?,
            round: Boolean = false
        ): String? {
            if (date1 == null || date2 == null) {
                return null
            }

            // Signed: positive when date2 is after date1.
            val diff = getDateDiff(date1, date2, TimeUnit.SECONDS)
            // Rounding to the hour applies only to gaps longer than one hour. Example: 5460 s
            // (1h31m) rounds to 7200 and gives "+2h", while a 1800 s gap stays "+30m".
            return humanReadableFormat(if (round && abs(diff) > 3600) round(diff) else diff)
        }

        // Rounds a signed duration in seconds to the nearest hour
        private fun round(time: Long): Long {
            // Works on the magnitude and puts the sign back at the end, so negative values round
            // away from zero in the same way. Example: -5460 has remainder 1860, which is above
            // 1800, so it becomes -7200. An exact half hour (remainder 1800) rounds down.
            val sign = if (time < 0) -1L else 1L

            val remainder = abs(time.rem(3600L))
            val duration = abs(time)

            val rounded = if (remainder > 1800) duration + (3600L - remainder) else duration - remainder

            return rounded * sign
        }

        /**
         * Splits the magnitude into days, hours and minutes and drops leftover seconds. Example:
         * 93784 s gives 1 day, 7384 s left, 2 hours, then (7384 - 7200) / 60 = 3 minutes, so
         * "+1d2h3m". Zero parts are omitted. Anything under 60 s, including 0, gives null.
         */
        fun humanReadableFormat(time: Long): String? {
            val sign = if (time < 0) "-" else "+"
            val duration = abs(time)

            val dayMod = duration.rem(86400)
            val days = (duration - dayMod) / 86400

            val hourMod = duration - (3600 * 24 * days)
            val hours = hourMod / 3600
            val minutes = (hourMod - (3600 * hours)) / 60

            val daysString = if (days == 0L) "" else "" + days + "d"
            val hoursString = if (hours == 0L) "" else "" + hours + "h"
            val minString = if (minutes == 0L) "" else "" + minutes + "m"

            val str = "$daysString$hoursString$minString"

            return if (TextUtils.isEmpty(str)) null else "$sign$str"
        }

        fun diffToString(
            date1: Date?,
            date2: Date?,
            withHours: Boolean = false,
            floor: Boolean = false
        ): String? {
            if (date1 == null || date2 == null) {
                return null
            }

            // The difference is signed here, but timeToString works on its absolute value, so the
            // sign is lost in the output.
            val diff = getDateDiff(date1, date2, TimeUnit.SECONDS)
            return timeToString(diff, withHours, floor)
        }

        fun diffToHumanReadableFormat(date1: Date?, date2: Date?): String? {
            if (date1 == null || date2 == null) {
                return null
            }

            val diff = getDateDiff(date1, date2, TimeUnit.SECONDS)
            return humanReadableFormat(diff)
        }

        /**
         * Formats a duration as total hours and minutes. Days are folded into the hour count, and
         * minutes are rounded up unless floor is set. Example: 3725 s gives hours 1 and 125 s,
         * which is 2.08 minutes, ceiled to 3, so "01:03". A gap of 0 without withHours gives null.
         */
        fun timeToString(
            time: Long,
            withHours: Boolean = false,
            floor: Boolean = false
        ): String? {
            val duration = abs(time)

            val dayMod = duration.rem(86400)
            val days = (duration - dayMod) / 86400

            val hourMod = duration - (3600 * 24 * days)
            var hours = hourMod / 3600
            // Kept as a Double so that the leftover seconds can be rounded up or down in the next
            // step.
            val minutes = (hourMod - (3600 * hours)).toDouble() / 60

            var m = (if (floor) Math.floor(minutes) else Math.ceil(minutes)).toLong()

            // Minutes rounded up to a full hour carry over into the hours
            if (m == 60L) {
                hours += 1
                m = 0
            }

            var hoursString = ""
            if (hours != 0L || days != 0L) {
                // Days are added back as 24 hours each, so 90000 s gives "25:" rather than a day
                // count.
                hoursString = "${hours + days * 24}:"
            }

            var minString = ""
            if (m != 0L || hours != 0L || days != 0L) {
                // Once there are hours, a zero minute count is still written and later padded to
                // "00". Example: 3600 s gives "01:00".
                minString = m.toString()
            }

            if (withHours && hoursString.isEmpty()) {
                // With withHours a sub-hour gap still shows an hour field. Example: 45 s ceils to
                // 1 minute and gives "00:01". Without withHours it gives just "01".
                hoursString = "00:"
            }

            if (hoursString.length == 2) {
                // A length of 2 means one digit plus the colon, so it is padded to two digits.
                // Counts of 10 or more are left alone.
                hoursString = "0$hoursString"
            }

            if (withHours && minString.isEmpty()) {
                minString = "00"
            }

            val stringDate = hoursString + if (minString.length == 1) "0$minString" else minString

            return if (TextUtils.isEmpty(stringDate)) null else stringDate
        }

        fun isSameDay(time1: Long?, time2: Long?): Boolean {
            if (time1 == null || time2 == null)
                return false
            // Wraps both epoch values in Dates. A null on either side gives false rather than an
            // error.
            return isSameDay(Date().also { it.time = time1 }, Date().also { it.time = time2 })
        }

        fun isSameDay(date1: Date?, date2: Date?): Boolean {
            if (date1 == null || date2 == null)
                return false
            val cal1 = Calendar.getInstance(timezone)
            cal1.time = date1
            val cal2 = Calendar.getInstance(timezone)
            cal2.time = date2
            // The year must match too, because day-of-year numbers repeat every year. Both fields
            // are read in the app zone.
            return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                    cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
        }

        fun isSameMonth(date1: Date?, date2: Date?): Boolean {
            if (date1 == null || date2 == null)
                return false
            val cal1 = Calendar.getInstance(timezone)
            cal1.time = date1
            val cal2 = Calendar.getInstance(timezone)
            cal2.time = date2
            return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                    cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
        }

        fun isToday(date: Date?): Boolean {
            // Compares against the real current instant from Date(), not the shifted value that
            // makeNewDate returns.
            return isSameDay(date, Date())
        }

        fun isYesterday(date: Date?): Boolean {
            if (date == null)
                return false

            val cal1 = Calendar.getInstance(timezone)
            cal1.time = date
            val cal2 = Calendar.getInstance(timezone)
            cal2.time = Date()
            // Moving back one day in the calendar also crosses month and year boundaries, so the
            // first day of a year matches the last day of the previous year.
            cal2.add(Calendar.DAY_OF_MONTH, -1)
            return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                    cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
        }

        fun makeDateFromTime(time: Long?): Date? {
            // Zero and negative epoch values are treated as absent and give null.
            if (time == null || time <= 0)
                return null
            return Date().also { it.time = time }
        }

        @Throws(ParseException::class)
        fun dateFromWsString(d: String?): Date? {
            if (TextUtils.isEmpty(d))
                return null
            // The text must carry milliseconds and a numeric offset. Empty or null text gives
            // null, and any other mismatch throws ParseException.
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(d ?: return null)
        }

        fun dateFromWsStringWithTz(d: String?): Date? {
            if (TextUtils.isEmpty(d))
                return null
            return try {
                // Tries a literal trailing Z read as GMT first, then a numeric offset such as
                // +0100. If the second attempt also fails, its ParseException reaches the caller.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(d)
            } catch (e: ParseException) {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(d)
            }
        }

        fun getDateDiff(date1: Date, date2: Date, timeUnit: TimeUnit): Long {
            // Positive when date2 is later. TimeUnit.convert truncates toward zero, so -1500 ms
            // becomes -1 second.
            val diffInMilliSeconds = date2.time - date1.time
            return timeUnit.convert(diffInMilliSeconds, TimeUnit.MILLISECONDS)
        }

        /**
         * Gives the number of calendar days in the app zone, positive when flyDate is later.
         * Example: Dec 31 of a 365-day year to Jan 1 gives 365 - 365 + 1 = 1. The days of the
         * full years between the two are added.
         */
        fun getDayDiff(selectedDate: Date?, flyDate: Date?): Int {
            if (selectedDate != null && flyDate != null) {
                val cal1 = Calendar.getInstance(timezone)
                cal1.time = selectedDate
                val cal2 = Calendar.getInstance(timezone)
                cal2.time = flyDate

                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                    return cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR)
                }
                // The else branch mirrors the one above with the two calendars swapped and negates
                // the sum, so the sign always follows which date is later.
                return if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
                    (cal1.getActualMaximum(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR)) + cal2.get(
                            Calendar.DAY_OF_YEAR
                        ) + (cal1.get(Calendar.YEAR) + 1 until cal2.get(Calendar.YEAR)).sumOf { GregorianCalendar(it, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR) }
                } else {
                    -((cal2.getActualMaximum(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR)) + cal1.get(
                            Calendar.DAY_OF_YEAR
                        ) + (cal2.get(Calendar.YEAR) + 1 until cal1.get(Calendar.YEAR)).sumOf { GregorianCalendar(it, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR) })
                }

            }
            // Either date being null gives 0, the same as two dates on the same day.
            return 0
        }

        fun getMaxDate(vararg dates: Date): Date? {
            // An empty vararg gives null. Otherwise the result is the latest or earliest date
            // passed in.
            return dates.toList().maxOrNull()
        }

        fun getMinDate(vararg dates: Date): Date? {
            return dates.toList().minOrNull()
        }

        @Throws(ParseException::class)
        fun isChild(birthdate: String?): Boolean {
            // The birthdate must be in the millisecond-and-offset format that dateFromWsString
            // parses. Null or empty gives false, and other malformed text throws ParseException.
            val date = dateFromWsString(birthdate) ?: return false
            // True only when the birth instant is after the moment exactly 18 years before now in
            // the app zone.
            return addYears(Date(), -18).before(date)
        }

        fun getFirstDayOfMonth(date: Date?): Date? {
            date ?: return null
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            return cal.time
        }

        fun getLastDayOfMonth(date: Date?): Date? {
            date ?: return null
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            // getActualMaximum gives that month's real length, so February and 30-day months end
            // on the correct day.
            cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            return cal.time
        }

        fun getBegginingOfDay(date: Date): Date {
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

        fun getEndOfDay(date: Date): Date {
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            return cal.time
        }

        fun isWorkingDay(date: Date): Boolean {
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            // Only Saturday and Sunday in the app zone count as non-working days. No other days
            // are excluded.
            return cal[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY
                    && cal[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY
        }

        fun getMonthsBetween(first: Date, last: Date): Int {
            // These calendars use the device zone, not the app zone, so a date near midnight may
            // fall in a different month than formatDate would show.
            val c1 = GregorianCalendar()
            c1.time = first
            val c2 = GregorianCalendar()
            c2.time = last
            // Counts month boundaries only and ignores the day of month. Example: the last day of
            // one month to the first day of the next gives 1. If last is earlier, the result is
            // negative.
            return (c2[Calendar.YEAR] - c1[Calendar.YEAR]) * 12 + c2[Calendar.MONTH] - c1[Calendar.MONTH]
        }

        fun roundToPreviousQuarter(date: Date): Date {
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            // Subtracts 15 plus the minutes past the quarter. Example: 10:07 gives 7 % 15 = 7,
            // minus 22 minutes, so 09:45. An exact quarter such as 10:15 moves back to 10:00.
            cal.add(Calendar.MINUTE, -(15 + cal.get(Calendar.MINUTE) % 15))
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

        fun roundToNextQuarter(date: Date): Date {
            val cal = Calendar.getInstance(timezone)
            cal.time = date
            // Adds 15 plus the minutes up to the next quarter. Example: 10:07 gives 15 + 8 = 23,
            // so 10:30. An exact quarter such as 10:15 adds 30 and gives 10:45.
            cal.add(Calendar.MINUTE, 15 + (15 - cal.get(Calendar.MINUTE) % 15))
            cal[Calendar.SECOND] = 0
            cal[Calendar.MILLISECOND] = 0
            return cal.time
        }

        /**
         * Applies the same shift as makeNewDate to any date: the app zone offset minus the device
         * offset, both taken at that instant.
         */
        fun getDateTimezoned(date: Date): Date {
            val offsetFromUtc = TimeZone.getDefault().getOffset(date.time)
            val currentOffsetFromUtc = timezone.getOffset(date.time)

            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MILLISECOND, currentOffsetFromUtc - offsetFromUtc)
            return calendar.time
        }

        /**
         * Applies the opposite shift to getDateTimezoned. A round trip gives back the original
         * instant, except when the two calls read offsets on different sides of a DST change.
         */
        fun getDateDetimezoned(date: Date): Date {
            val offsetFromUtc = TimeZone.getDefault().getOffset(date.time)
            val currentOffsetFromUtc = timezone.getOffset(date.time)

            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MILLISECOND, offsetFromUtc - currentOffsetFromUtc)
            return calendar.time
        }

    }

}
