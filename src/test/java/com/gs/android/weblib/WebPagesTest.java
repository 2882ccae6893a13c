/*
 * Robolectric tests of the SDK's web screens against the local test server `server`. Each test
 * calls a GameSDK entry point and takes the screen it started with nextScreen. It then finds that
 * screen's WebView by walking its view tree and checks the exact URL the WebView was told to load,
 * and that the server answers it. The platform is swapped by writing GameModel's static
 * currentPlatform field through reflection. The @After method puts that field back to null and
 * clears the user, because both are shared static state. The customer-service tests also drive the
 * page's JavaScript bridge through the permission request and image picker, then read the JSON
 * reply handed back through window.handleAnd.
 */
package com.gs.android.weblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.platform.Global0914;
import com.gs.android.base.platform.Global8877;
import com.gs.android.base.platform.IPlatform;
import com.gs.android.base.web.CustomerServiceJSBridge;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandinServer;

public class WebPagesTest extends SdkTestBase {

    /** Picked images, as a gallery's provider answers: one row whose _data column is the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test sets this before
         * registering it. Every query answers with this one value, whatever its URI, projection or
         * selection, so an unset path gives a row holding null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The requested projection is ignored: the cursor always has exactly this one column
            // and one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs after every test. Without it, a test that installs Global0914 would leave later tests
     * that expect userAgreement.html getting useragreement.html, and a logged-in user would carry
     * into the next test.
     */
    @After
    public void defaultPlatform() throws Exception {
        platform(null);
        UserModel.getInstance().clearUser();
    }

    /**
     * currentPlatform is a private static field, so set ignores its first argument and the new
     * value is seen everywhere at once; passing null stores null there.
     */
    private static void platform(IPlatform platform) throws Exception {
        Field current = GameModel.class.getDeclaredField("currentPlatform");
        current.setAccessible(true);
        current.set(null, platform);
    }

    /**
     * Depth-first search in child order. It returns the view itself if it is a WebView, otherwise
     * the first WebView among its descendants, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The URL the screen's WebView was asked to load, after checking that the stand-in serves it. */
    private static String loaded(Activity screen) throws Exception {
        // getLastLoadedUrl is the last URL given to loadUrl on the first WebView in the window, so
        // this must be read before anything else is loaded into that view.
        String url = shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
        // Fetches the URL over HTTP and checks that the body holds the server's marker text. An
        // HTTP error status makes openStream throw, so a URL the server does not serve fails the
        // test here.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Stand-in page"));
        }
        return url;
    }

    @Test
    public void agreementAndPrivacyPagesOpenWithTheirTypeAndArea() throws Exception {
        initSdk();
        // Each expected URL ends with the language the SDK reports, appended after all other
        // parameters.
        String lang = "&lang=" + GameModel.getLang();
        // The argument becomes cp_server_area. The agreement is type=3 and the privacy policy
        // below is type=4 on the same page, so showUserAgreement(2) gives
        // userAgreement.html?game_id=1001&type=3&cp_server_area=2 followed by lang.
        GameSDK.getInstance().showUserAgreement(2);
        assertEquals(server.url() + "/userAgreement.html?game_id=1001&type=3&cp_server_area=2" + lang,
                loaded(nextScreen(AgreementFullActivity.class)));
        GameSDK.getInstance().showPrivacyPolicy(1);
        assertEquals(server.url() + "/userAgreement.html?game_id=1001&type=4&cp_server_area=1" + lang,
                loaded(nextScreen(AgreementFullActivity.class)));
    }

    @Test
    public void on0914TheAgreementAndQuestionnaireUseThatPlatformsPageNames() throws Exception {
        // Installed before initSdk. On this platform the page names differ: useragreement.html in
        // lower case instead of userAgreement.html, and questionnaire.html instead of the
        // questionnaire/ path expected in questionnaireOpensOnlyForALoggedInUser.
        platform(new Global0914());
        initSdk();
        // The questionnaire needs a logged-in user, and this user's access key is expected in its
        // URL.
        User user = touristOnServer();
        String lang = "&lang=" + GameModel.getLang();
        GameSDK.getInstance().showPrivacyPolicy(3);
        assertEquals(server.url() + "/useragreement.html?game_id=1001&type=4&cp_server_area=3" + lang,
                loaded(nextScreen(AgreementFullActivity.class)));
        GameSDK.getInstance().questionnaire("r1", "s1");
        assertEquals(server.url() + "/questionnaire.html?game_id=1001&access_key=" + user.getAccessKey()
                + "&role_id=r1&cp_server_id=s1" + lang, loaded(nextScreen(QuestionnaireActivity.class)));
    }

    @Test
    public void noticeGetsTheLanguageAfterItsOwnQuery() throws Exception {
        initSdk();
        // lang is joined with ? when the notice URL has no query and with & when it has one:
        // notice.html becomes notice.html?lang=..., while notice.html?id=7 becomes
        // notice.html?id=7&lang=...
        GameSDK.getInstance().showNotice(server.url() + "/notice.html");
        assertEquals(server.url() + "/notice.html?lang=" + GameModel.getLang(),
                loaded(nextScreen(NotificationActivity.class)));
        GameSDK.getInstance().showNotice(server.url() + "/notice.html?id=7");
        assertEquals(server.url() + "/notice.html?id=7&lang=" + GameModel.getLang(),
                loaded(nextScreen(NotificationActivity.class)));
    }

    @Test
    public void questionnaireOpensOnlyForALoggedInUser() throws Exception {
        initSdk();
        // With no user, questionnaire starts no screen, so nextScreen gives null.
        UserModel.getInstance().clearUser();
        GameSDK.getInstance().questionnaire("r1", "s1");
        assertNull(nextScreen(QuestionnaireActivity.class));
        User user = touristOnServer();
        GameSDK.getInstance().questionnaire("r1", "s1");
        assertEquals(server.url() + "/questionnaire/?game_id=1001&access_key=" + user.getAccessKey()
                + "&role_id=r1&cp_server_id=s1&lang=" + GameModel.getLang(),
                loaded(nextScreen(QuestionnaireActivity.class)));
    }

    @Test
    public void customerServiceOpensOn9966AndItsPageUploadsAPickedImage() throws Exception {
        initSdk();
        GameSDK.getInstance().customerService();
        // Before the platform override below, customerService starts no CustomerServiceActivity.
        assertNull("not on 8877", nextScreen(CustomerServiceActivity.class));

        // Only is9966PlatForm differs from Global8877, and that one answer is what lets
        // customerService open its page.
        platform(new Global8877() {
            @Override
            public boolean is9966PlatForm() {
                return true;
            }
        });
        User user = touristOnServer();
        GameSDK.getInstance().customerService();
        CustomerServiceActivity page = nextScreen(CustomerServiceActivity.class);
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals(server.url() + "/customer_service.html?game_id=1001&access_key=" + user.getAccessKey()
                + "&lang=" + GameModel.getLang(), loaded(page));

        // The page asks for an image: storage permission first, then the picker.
        CustomerServiceJSBridge bridge = (CustomerServiceJSBridge) shadowOf(web).getJavascriptInterface("gsJsBridge");
        // The bridge is fetched under the name gsJsBridge that the page's script uses, and
        // addImage is called directly, as that script would call it.
        bridge.addImage();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the test grants the permission and delivers
        // the callback itself with the bridge's own request code. The picker is only started after
        // this.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(CustomerServiceJSBridge.REQUEST_CODE_READ_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker is a chooser intent started for a result; the same intent is used below to
        // hand back both the cancel and the pick.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // A cancel with no data intent. settle lets the queued work run, after which the page has
        // been handed user_cancel through handleAnd.
        shadowOf(page).receiveResult(picker, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("javascript:window.handleAnd('{\"responseStatus\":\"user_cancel\"}')",
                shadowOf(web).getLastLoadedUrl());

        // Seven bytes in all (0x89, P, N, G, 1, 2, 3), which is the size 7 the upload reply below
        // must report.
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Uploads already recorded are counted first, so the checks below look only at the request
        // this pick makes, at index uploads.
        int uploads = server.received("/api/common/file/upload").size();
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        // The upload and its reply run asynchronously, so the test waits until the page's last
        // loaded URL mentions /upload/ before reading it.
        await(() -> shadowOf(web).getLastLoadedUrl().contains("/upload/"));
        String reply = shadowOf(web).getLastLoadedUrl();
        // The reply must be a handleAnd call whose JSON starts with code 0 and includes size 7.
        assertTrue(reply, reply.matches("javascript:window\\.handleAnd\\('\\{\"code\":0.*\"size\":7.*'\\)"));
        List<StandinServer.Recorded> sent = server.received("/api/common/file/upload");
        assertEquals(uploads + 1, sent.size());
        // The server must see the temp file's own name as the file parameter and 6 as web_code.
        assertEquals(image.getName(), sent.get(uploads).params().get("file"));
        assertEquals("6", sent.get(uploads).params().get("web_code"));
    }

    @Test
    public void aPickedDownloadWhoseIdIsNoNumberIsAnsweredAsAFailedUpload() throws Exception {
        initSdk();
        platform(new Global8877() {
            @Override
            public boolean is9966PlatForm() {
                return true;
            }
        });
        touristOnServer();
        GameSDK.getInstance().customerService();
        CustomerServiceActivity page = nextScreen(CustomerServiceActivity.class);
        // Authority of the platform's downloads documents provider. The resolve info below lists
        // it as answering DocumentsContract.PROVIDER_INTERFACE, so a URI built on it is recognised
        // as a document URI.
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);

        // The result goes straight to onActivityResult with request code 1000 and a document id
        // that starts with raw: instead of being a number; the page must then be handed
        // upload_failed.
        page.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(downloads, "raw:/storage/emulated/0/Download/shot.png")));
        settle();
        assertEquals("javascript:window.handleAnd('{\"responseStatus\":\"upload_failed\"}')",
                shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void nightPushSetOnThenOffIsReadBackAndSyncedEachTime() throws Exception {
        initSdk();
        // Runs once with true and then with false. Sync requests are counted before each change,
        // so await waits for the request that change caused and get(syncs) reads exactly that one.
        for (boolean on : new boolean[]{true, false}) {
            int syncs = server.received("/gapi/client/sync_agreement_status").size();
            GameSDK.getInstance().setNightPushEnabled(on);
            // The getter returns the new value at once, before the sync request reaches the
            // server.
            assertEquals(on, GameSDK.getInstance().getNightPushEnabled());
            await(() -> server.received("/gapi/client/sync_agreement_status").size() > syncs);
            String data = server.received("/gapi/client/sync_agreement_status").get(syncs).params().get("agreement_data");
            // The flag is sent as a number: true as night_agreement_status 1, false as 0.
            assertTrue(data, data.contains("\"night_agreement_status\":" + (on ? 1 : 0)));
        }
        assertFalse(GameSDK.getInstance().getNightPushEnabled());
    }
}
