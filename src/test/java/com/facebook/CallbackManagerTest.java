/*
 * Registers callbacks under request codes 1 and 2 and checks that a result reaches only the
 * callback of its code, with its intent passed through. onActivityResult returns that callback's
 * answer, or false when the code has no callback on that manager.
 */
package com.facebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackManagerTest {
  @Test
  public void resultGoesToTheCallbackOfItsCode() {
    CallbackManagerImpl manager = (CallbackManagerImpl) CallbackManager.Factory.create();
    Intent[] got = new Intent[2];
    manager.registerCallback(1, (resultCode, data) -> { got[0] = data; return resultCode == -1; });
    manager.registerCallback(2, (resultCode, data) -> { got[1] = data; return true; });
    Intent data = new Intent("login");

    assertTrue(manager.onActivityResult(1, -1, data));
    assertSame(data, got[0]);
    assertNull(got[1]);
    // Code 1 is registered, but its callback answers true only for result code -1, so result code
    // 0 gives false.
    assertFalse("the callback did not take it", manager.onActivityResult(1, 0, null));
    assertFalse("unknown code", manager.onActivityResult(3, -1, data));
    assertFalse("each manager has its own codes",
        CallbackManager.Factory.create().onActivityResult(2, -1, data));
  }
}
