package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

/** Maps request codes to callbacks; each activity result goes to the callback of its code. */
class CallbackManagerImpl : CallbackManager {
  private val callbacks = HashMap<Int, Callback>()

  fun registerCallback(requestCode: Int, callback: Callback) {
    // One callback per code: registering a code again replaces the earlier callback.
    callbacks[requestCode] = callback
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // An unregistered code returns false, so the caller sees the result as unhandled.
    return callbacks[requestCode]?.onActivityResult(resultCode, data) ?: false
  }

  interface Callback {
    fun onActivityResult(resultCode: Int, data: Intent?): Boolean
  }
}
