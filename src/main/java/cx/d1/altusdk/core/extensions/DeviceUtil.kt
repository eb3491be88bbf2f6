/*
 * Reads the current time as a long-form date in the default locale, as a 24-hour HH:mm string, or
 * as epoch milliseconds.
 */
package cx.d1.altusdk.core.extensions

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun getCurrentDateLong(): String = DateFormat.getDateInstance(DateFormat.LONG).format(Calendar.getInstance(Locale.getDefault()).time)

/**
 * Uses the 24-hour clock, so 2:05 pm reads "14:05".
 */
fun getCurrentHour(): String = SimpleDateFormat("HH:mm").format(Calendar.getInstance(Locale.getDefault()).time)

fun getCurrentDataInMillis(): Long = Calendar.getInstance(Locale.getDefault()).timeInMillis
