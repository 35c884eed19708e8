/*
 * Progress count out of a total, defaulting to 0 of 10.
 */
package com.example.wdiget.widget.mode

data class Study(
    val progress: Int = 0,
    val total: Int = 10,
    val time:Long =0
)
