/*
 * Drives the Facebook and Twitter share calls of GameSDK and checks the intents they start, the
 * share callbacks, and the share_result tracking reports. A Facebook share runs in
 * FaceBookShareActivity, which first starts a login and then a share dialog. The answer helper
 * pops each started request and feeds it a result, so the answers must follow that order. A
 * Twitter share starts an ACTION_SEND intent directly; with an image, it first asks for
 * READ_MEDIA_IMAGES. Before each test the Facebook token and profile are cleared so every test
 * starts logged out.
 */
package com.gs.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.base.facebook.FaceBookShareActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinServer;

public class ShareTest extends SdkTestBase {

    @Before
    public void loggedOutOfFacebook() {
        // With no current token, the share screen starts a login before the share, and each
        // Facebook test's first answer relies on that.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** The dialog that the Facebook screen started last, answered with the given result. */
    private static Intent answer(Activity screen, int resultCode, Intent data) {
        // Pops the next request-for-result intent, so consecutive calls answer consecutive
        // dialogs. The request is returned so that tests can check its extras.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, resultCode, data);
        return request;
    }

    /** The extensions of every tracked event with that id that reached the tracking server. */
    private static List<JSONObject> tracked(String eventId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (StandinServer.Recorded report : server.received("/log/collector/api/report")) {
            // Each report body holds a logs array. Each log's kvs carries event_id and an
            // extensions value that is itself a JSON string, hence the second parse below.
            JSONArray logs = new JSONObject(report.body()).getJSONArray("logs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject kvs = logs.getJSONObject(i).getJSONObject("kvs");
                if (eventId.equals(kvs.optString("event_id"))) {
                    found.add(new JSONObject(kvs.getString("extensions")));
                }
            }
        }
        return found;
    }

    @Test
    public void facebookTextShareLogsInSharesAndTracksTheResult() throws Exception {
        initSdk();
        GameSDK.getInstance().facebookShare(game, "https://game.example/event");
        FaceBookShareActivity screen = nextScreen(FaceBookShareActivity.class);

        // The first answer completes the Facebook login with a token and a user id. Its request
        // carries the app id as "app_id".
        Intent login = answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_USER_ID, "fb-user"));
        assertEquals("YOUR_FACEBOOK_APP_ID", login.getStringExtra("app_id"));
        Intent share = answer(screen, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertEquals("https://game.example/event", share.getStringExtra("content_url"));

        // The callback's first argument is 0 for Facebook, while the Twitter tests expect 1.
        assertEquals("onShareSuccess [0, Shared]", callback("onShareSuccess"));
        assertTrue(screen.isFinishing());
        // tracked throws checked exceptions, which a BooleanSupplier cannot, so they are wrapped
        // in AssertionError.
        await(() -> {
            try {
                return tracked("share_result").stream().anyMatch(e -> "7".equals(e.optString("type"))
                        && "1".equals(e.optString("result")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void facebookImageShareCarriesTheUriAndACancelEndsInOnShareFailure() {
        initSdk();
        Uri image = Uri.parse("content://game.example/shots/1.png");
        GameSDK.getInstance().facebookShare(game, image);
        FaceBookShareActivity screen = nextScreen(FaceBookShareActivity.class);
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_USER_ID, "fb-user"));

        // A cancelled share dialog comes back as RESULT_CANCELED with no data, which the SDK
        // reports as onShareFailure with code 1.
        Intent share = answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(image.toString()), share.getStringArrayListExtra("image_urls"));
        assertEquals("onShareFailure [0, 1, Sharing cancelled]", callback("onShareFailure"));
    }

    @Test
    public void twitterShareStartsTheShareWithTheText() {
        initSdk();
        GameSDK.getInstance().twitterShare(game, "Join my guild");

        // The Twitter text share is started on the application rather than for a result, and
        // success is reported without any answer.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("Join my guild", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("onShareSuccess [1, Shared]", callback("onShareSuccess"));
    }

    @Test
    public void twitterImageShareAsksForThePermissionAndAPermanentDenialShowsTheGuide() {
        initSdk();
        Uri image = Uri.parse("content://game.example/shots/2.png");
        // The permission is denied first so the image share has to ask. The request shows up both
        // as the activity's last requested permission and as a started ACTION_REQUEST_PERMISSIONS
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GameSDK.getInstance().twitterShare(game, "My castle", image);

        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        String[] permissions = asked.requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial while the rationale may still be shown is not permanent, so no toast appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        GameSDK.getInstance().shareRequestPermissionsResult(game, asked.requestCode, permissions, denied);
        assertNull(ShadowToast.getLatestToast());

        // A denial with the rationale turned off reads as "don't ask again", so the SDK shows the
        // permission guide toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, false);
        GameSDK.getInstance().shareRequestPermissionsResult(game, asked.requestCode, permissions, denied);
        assertEquals(game.getString(R.string.gs_string_permission_guide_tip),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Once the permission is granted, the same call skips the request and starts the send
        // intent with the image as EXTRA_STREAM.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GameSDK.getInstance().twitterShare(game, "My castle", image);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My castle", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
