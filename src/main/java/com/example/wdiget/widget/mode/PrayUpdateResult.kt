/*
 * Bundles widget state: location text, current and next prayer, today's prayers and a login flag.
 */
package com.example.wdiget.widget.mode

data class PrayUpdateResult(
    var address: String = "N/A",
    var current: Prayer? = null,
    var next: Prayer? = null,
    var today: List<Prayer> = emptyList(),
    var isLogin: Boolean = true
) {
    fun isCurrentNear(): Boolean {
        // A null current prayer counts as not near.
        return this.current?.getShouldRemind() ?: false
    }
}
