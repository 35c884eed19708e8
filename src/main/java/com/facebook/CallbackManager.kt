package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Interface for an object that manages a mapping from integer request codes (as passed into
 * onActivityResult) to callbacks.
 */
interface CallbackManager {

  /**
   * Bundles the three onActivityResult arguments into one value.
   */
  data class ActivityResultParameters(
      val requestCode: Int,
      val resultCode: Int,
      val data: Intent?
  )

  /**
   * Attempt to dispatch the result (if any) to a callback.
   *
   * @param requestCode the request code from onActivityResult.
   * @param resultCode the result code from onActivityResult.
   * @param data the result data from onActivityResult.
   * @return true if an appropriate callback was found.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

  /**
   * Always hands back a new CallbackManagerImpl, so each call gets its own request-code mapping.
   */
  object Factory {
    @JvmStatic
    fun create(): CallbackManager {
      return CallbackManagerImpl()
    }
  }
}
