/*
 * Checks MkHelper's JS-facing calls against a fresh Robolectric AppActivity made before each test.
 * The calls covered are manifest values, the device-derived unique id, image sharing, album
 * saving, opening a URL and the reward ad flow through the TopOn stubs. Native graphics mode lets
 * Bitmap.compress write a real PNG. Results are read from started activities, sent broadcasts and
 * the scripts that Js collects.
 */
package org.cocos2dx.javascript.MkFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MkHelperTest {
    private AppActivity activity;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a new activity, which onCreate hands to MkSdk.init.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void channelAndVersionComeFromTheManifest() {
        // The expected values are those set for this build's manifest and version.
        assertEquals("master", MkHelper.JS_getPF());
        assertEquals("topon", MkHelper.JS_getAdSupport());
        assertEquals(74, MkHelper.JS_getVersionCode());
        assertEquals("1.0.0.74", MkHelper.JS_getVersionName());
    }

    @Test
    public void uniqueIdFollowsTheAndroidId() {
        // The id is derived from ANDROID_ID: a1 has to give a UUID that repeats on a second call,
        // and a2 a different one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        String first = MkHelper.JS_getUniqueId();
        // UUID.fromString followed by toString only gives back the same text for a lower-case
        // canonical UUID, so this checks the format.
        assertEquals(first, UUID.fromString(first).toString());
        assertEquals(first, MkHelper.JS_getUniqueId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a2");
        // Each call reads ANDROID_ID again; the earlier result is not reused after it changes.
        assertNotEquals(first, MkHelper.JS_getUniqueId());
    }

    @Test
    public void shareImageStartsAChooserOnlyWhenAnAppTakesIt() throws Exception {
        File image = new File(app.getFilesDir(), "shot.png");
        assertTrue(image.createNewFile());

        // With no app handling image ACTION_SEND, nothing is started.
        MkHelper.JS_shareImage(image.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo taker = new ResolveInfo();
        taker.activityInfo = new ActivityInfo();
        taker.activityInfo.name = "Share";
        taker.activityInfo.packageName = "com.example.share";
        taker.activityInfo.applicationInfo = new ApplicationInfo();
        taker.activityInfo.applicationInfo.packageName = "com.example.share";
        // Registers one app for image ACTION_SEND, so the second share finds a taker.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), taker);
        MkHelper.JS_shareImage(image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.fenberex.costume.master.fileprovider/files/shot.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant is set on the inner share intent, not on the chooser.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void saveToAlbumSendsTheScanBroadcastEvenForAMissingFile() throws Exception {
        File dir = app.getFilesDir();
        // A real 4x4 PNG for the file that exists, written through native graphics.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MkHelper.JS_saveToAlbum(dir.getPath(), "a.png");
        MkHelper.JS_saveToAlbum(dir.getPath(), "missing.png");
        // Only the media-scan broadcasts are kept, in the order they were sent.
        Object[] scanned = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .map(Intent::getData).toArray();
        assertEquals(Arrays.asList(Uri.fromFile(new File(dir, "a.png")), Uri.fromFile(new File(dir, "missing.png"))),
                Arrays.asList(scanned));
    }

    @Test
    public void skipOpensTheUrl() {
        // The URL opens through an ACTION_VIEW intent started from the activity.
        MkHelper.JS_skip("https://example.com/page");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
    }

    @Test
    public void rewardAdIsCreatedLoadedShownAndRewarded() {
        // Each call drives the stub synchronously, so Js.got is read without waiting.
        MkHelper.JS_createRewardAd("unit-1");
        MkHelper.JS_loadRewardAd();
        MkHelper.JS_showRewardAd();
        // The stub's play start and end send no script. Its reward and close give
        // jniRewardAdVerify and then jniRewardAdClose.
        assertEquals(Arrays.asList("mk.Ad.jniCreateRewardAdSuccess()", "mk.Ad.jniLoadRewardVideoAdSuccess()",
                "mk.Ad.jniRewardAdVerify()", "mk.Ad.jniRewardAdClose()"), Js.got());
    }

    @Test
    public void rewardAdWithoutUnitFailsAndShowWithoutReadyAdLoadsAgain() {
        // An empty unit id is still reported as created, as script 0.
        MkHelper.JS_createRewardAd("");
        MkHelper.JS_loadRewardAd();
        MkHelper.JS_showRewardAd();
        assertEquals(3, Js.got().size());
        // Loading with no id gives an error script with a numeric code and a quoted message; the
        // stub's code for an empty id is 3001.
        assertTrue(Js.got().get(1), Js.got().get(1).matches("mk\\.Ad\\.jniLoadRewardVideoAdError\\(\\d+, '.+'\\)"));
        // Showing with no ready ad loads again, so the same error script repeats in place of a
        // show.
        assertEquals(Js.got().get(1), Js.got().get(2));
    }
}
