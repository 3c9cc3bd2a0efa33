/*
 * Builds AppActivity through Robolectric's lifecycle and checks what onCreate leaves behind. The
 * activity must be stored both in AppActivity and in MkSdk. A receiver for WeChat's refresh action
 * must be registered with the application.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.javascript.MkFramework.MkSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startStoresTheActivityAndSetsUpWeChat() {
        // setup() runs create, start, postCreate, resume and visible, so MkSdk's onStart and
        // onResume run as well.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, MkSdk.getInstance().getActivity());
        boolean registered = false;
        // Any registered receiver may hold the action; the |= keeps a single match true.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            registered |= wrapper.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue(registered);
    }
}
