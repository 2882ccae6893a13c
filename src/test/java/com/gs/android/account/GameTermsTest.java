/*
 * Drives the pre-login terms screen through the SDK's showGameTerms entry point and checks each
 * callback it reports: a refusal, then an acceptance that turns on night push and syncs the
 * agreement flags to the server, then a third call that is ignored. terms() opens the screen and
 * waits for it to start. box() finds a checkbox by the integer tag it carries.
 */
package com.gs.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.menu.PreLoginContractsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandinServer;

public class GameTermsTest extends SdkTestBase {

    private PreLoginContractsActivity terms() {
        GameSDK.getInstance().showGameTerms();
        // Blocks until the application shadow has recorded a started activity, so the following
        // nextScreen call runs only after that start.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextScreen(PreLoginContractsActivity.class);
    }

    private static CheckBox box(PreLoginContractsActivity terms, int type) {
        // Checkboxes are matched by view tag; the type is boxed as an Integer because getTag
        // returns an Object, and Integer.equals only matches another Integer of the same value.
        return (CheckBox) AccountTest.find(terms.getWindow().getDecorView(),
                v -> v instanceof CheckBox && Integer.valueOf(type).equals(v.getTag()));
    }

    @Test
    public void termsRefusedThenAcceptedWithNightPushThenNotShownAgain() {
        initSdk();
        AccountTest.tap(terms(), "gs_string_close");
        assertEquals("onGameTermsRefuse [-101, user refuse]", callback("onGameTermsRefuse"));

        PreLoginContractsActivity terms = terms();
        // The checkboxes can appear after the activity is created, so the test waits for tag 3
        // before touching any of them.
        await(() -> box(terms, 3) != null);
        View start = terms.findViewById(terms.getResources().getIdentifier("gs_id_btn_start", "id", terms.getPackageName()));
        box(terms, 3).setChecked(true);
        // Checking box 3 alone must leave the start button disabled; box 4 must be checked as
        // well.
        assertFalse("the privacy policy is required too", start.isEnabled());
        box(terms, 4).setChecked(true);
        box(terms, 6).setChecked(true);
        AccountTest.tap(terms, "gs_id_btn_start");
        assertEquals("onGameTermsSuccess [true]", callback("onGameTermsSuccess"));
        assertTrue(GameSDK.getInstance().getNightPushEnabled());
        // Only the most recent sync request is inspected, so any earlier sync requests don't
        // affect the result.
        List<StandinServer.Recorded> sync = server.received("/gapi/client/sync_agreement_status");
        assertEquals("{\"night_agreement_status\":1,\"user_agreement_status\":1,\"privacy_agreement_status\":1,"
                + "\"third_agreement_status\":0}", sync.get(sync.size() - 1).params().get("agreement_data"));

        // Once the terms are accepted, opening them again is expected to report onGameTermsIgnore.
        terms();
        callback("onGameTermsIgnore");
    }
}
