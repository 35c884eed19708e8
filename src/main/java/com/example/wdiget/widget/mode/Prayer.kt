/*
 * Holds one prayer time and derives epoch milliseconds from fullTime, then checks whether now
 * falls inside the reminder window before it.
 */
package com.example.wdiget.widget.mode

import com.google.gson.annotations.JsonAdapter
import android.annotation.SuppressLint
import com.example.wdiget.widget.PrayType
import com.example.wdiget.widget.PrayTypeConvert
import java.text.SimpleDateFormat

data class Prayer(
    val name: String = " ",
    val aheadRemindMinutes: Int = 0,
    @JsonAdapter(PrayTypeConvert::class)
    val prayType: PrayType = PrayType.Fajr,
    val dateStr: String = "",
    val day:String="",
    val fullTime:String=""
) {
    /**
     * A 10-minute lead moves the alarm 600000 ms earlier.
     */
    fun getAlarmTime() = getTimestamp() - aheadRemindMinutes * 1000 * 60

    fun getTimestamp(): Long {
        return try {
            @SuppressLint("SimpleDateFormat")
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = formatter.parse(fullTime)
            date?.time ?: 0L
        } catch (e: Exception) {
            // On a parse failure this returns 0, so getShouldRemind is then false.
            0L
        }
    }

    fun getShouldRemind() = getAlarmTime().let {
        val timestamp = getTimestamp()
        val now = System.currentTimeMillis()
        // The window is half-open: it includes the alarm time but not the prayer time.
        it <= now && now < timestamp
    }

    fun getSimple() = "$name $dateStr"

    /**
     * "05:30" gives 330 minutes; any other part count gives 0.
     */
    fun getHhmmSum() =
        dateStr.split(":").map { it.toInt() }.let { if (it.size == 2) it[0] * 60 + it[1] else 0 }

}
