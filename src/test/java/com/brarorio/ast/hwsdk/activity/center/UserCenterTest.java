/*
 * Drives the user center activity end to end under Robolectric against a local test server. It
 * covers binding and unbinding third-party accounts, the help web page, navigation, the
 * new-account flow for no user, a guest and a bound user, and server failures. Each test opens the
 * center as the channel does, by calling showUserCenter on a plain host activity and building the
 * activity that call started. Views and strings are found by resource name. Asynchronous work is
 * awaited by polling state, and the main looper is idled after clicks so that queued UI work runs.
 */
package com.brarorio.ast.hwsdk.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.rendalio.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.FacebookLogin;
import signin.GoogleSignIn;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * This listener does nothing; signIn watches UserManager.userInfo rather than the callbacks.
     */
    private static final LoginCallbackListener LOGIN = new LoginCallbackListener() {
        public void loginSuccess(int status, UserInfo userInfo) {
        }

        public void loginFail(int status, String message) {
        }
    };
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        SdkInfoConfig.serverUrl = "http://localhost:18093/";
        SdkInfoConfig.orientationType = Configuration.ORIENTATION_PORTRAIT;
        // Clearing the user matters because UserManager.userInfo is static and shared by every
        // test in the same process.
        UserManager.userInfo = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void signIn() {
        UserInfo before = UserManager.userInfo;
        AstGamePlatform.getInstance().newAccount(game, LOGIN);
        // Keeps the previous user and waits for a different object, because a new account replaces
        // userInfo asynchronously.
        TestSupport.await(() -> UserManager.userInfo != before);
    }

    /** Opens the user center as the channel does, on the main page. */
    private UserCenterActivity open() {
        AstGamePlatform.getInstance().showUserCenter(game);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return center;
    }

    private static int id(Activity a, String name) {
        // Resource ids are looked up by name at run time, so a renamed id shows up here as a null
        // view rather than a compile error.
        return BaseFragment.getResIdByName(a, "id", name);
    }

    private static void click(Activity a, String name) {
        a.findViewById(id(a, name)).performClick();
        // Idling runs the handlers the click posted, so assertions right after a click see the
        // updated page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(a, name))).getText().toString();
    }

    private static String info(Dialog d, Activity a) {
        return ((TextView) d.findViewById(id(a, "ast_dialog_info"))).getText().toString();
    }

    private static String str(Activity a, String name) {
        return BaseFragment.getStringByName(a, name);
    }

    @Test
    public void bindThenUnbindFacebookAndBindGoogle() {
        signIn();
        UserCenterActivity c = open();
        // Before binding, the bind page shows the "to bind" label. After the click the label turns
        // to "to unbind" and the fake FacebookLogin's nickname appears.
        click(c, "bind_layout");
        assertEquals(str(c, "ast_mob_sdk_bind_tobind"), text(c, "tobind_facebook"));
        click(c, "bindFb_btn");
        TestSupport.await(() -> text(c, "tobind_facebook").equals(str(c, "ast_mob_sdk_bind_tounbind")));
        assertEquals(new FacebookLogin().nickname, text(c, "facebook_name"));
        assertEquals(str(c, "ast_mob_sdk_bind_bind_success"), ShadowToast.getTextOfLatestToast());

        click(c, "bindFb_btn");
        // Unbinding asks for confirmation first; pressing the positive button sends the unbind,
        // and the dialog closes when it completes.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(c, "ast_mob_sdk_bind_unbind_alert"), info(d, c));
        d.findViewById(id(c, "ast_dialog_positive")).performClick();
        TestSupport.await(() -> !d.isShowing());
        assertEquals(str(c, "ast_mob_sdk_bind_tobind"), text(c, "tobind_facebook"));
        assertEquals(str(c, "ast_mob_sdk_bind_facebook"), text(c, "facebook_name"));
        assertEquals(str(c, "ast_mob_sdk_bind_unbind_success"), ShadowToast.getTextOfLatestToast());
        // After the unbind, the platform keeps no facebook bind info at all.
        assertNull(AstGamePlatform.getInstance().getBindInfo("facebook"));

        click(c, "bindGoogle_btn");
        TestSupport.await(() -> text(c, "tobind_google").equals(str(c, "ast_mob_sdk_bind_tounbind")));
        assertEquals(new GoogleSignIn().nickname, text(c, "google_name"));
        assertEquals(new GoogleSignIn().nickname, AstGamePlatform.getInstance().getBindInfo("google").getNickname());
    }

    @Test
    public void helpPageLoadsServerUrlThenBackAndClose() {
        UserCenterActivity c = open();
        // With no user signed in the bind entry is hidden; this test never calls signIn.
        assertEquals(View.GONE, c.findViewById(id(c, "bind_layout")).getVisibility());
        click(c, "help_layout");
        WebView web = c.findViewById(id(c, "help_view"));
        // The help page URL is the server URL followed by help.html.
        TestSupport.await(() -> "http://localhost:18093/help.html".equals(shadowOf(web).getLastLoadedUrl()));

        click(c, "back_layout");
        // Back returns to the main page, which removes the help view and brings back the menu
        // entries.
        assertNull(c.findViewById(id(c, "help_view")));
        assertNotNull(c.findViewById(id(c, "help_layout")));
        click(c, "close_layout");
        assertTrue(c.isFinishing());
    }

    /**
     * Goes through New game and then Continue, and returns the latest dialog, or null when none
     * has appeared.
     */
    private Dialog continueNewGame(UserCenterActivity c) {
        click(c, "newgame_layout");
        click(c, "continue_layout");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newAccountWithNoUserAsGuestAndAsBoundUser() {
        UserCenterActivity c = open();
        // With nobody signed in no confirmation dialog appears; the new account is created
        // straight away and the page closes.
        assertNull(continueNewGame(c));
        TestSupport.await(c::isFinishing);
        UserInfo guest = UserManager.userInfo;
        assertNotNull(guest);

        UserCenterActivity c2 = open();
        Dialog d = continueNewGame(c2);
        assertEquals(str(c2, "ast_mob_sdk_changeuser_guest_alert_info"), info(d, c2));
        EditText input = d.findViewById(id(c2, "ast_dialog_input"));
        // A guest must type the required word, and a wrong entry keeps the dialog open and shows a
        // hint toast.
        input.setText("not it");
        d.findViewById(id(c2, "ast_dialog_positive")).performClick();
        assertTrue(d.isShowing());
        assertEquals(str(c2, "ast_mob_sdk_changeuser_guest_alert_hint"), ShadowToast.getTextOfLatestToast());
        // Lower-casing the expected word shows that the check ignores letter case.
        input.setText(str(c2, "ast_mob_sdk_changeuser_guest_alert_need_input").toLowerCase());
        d.findViewById(id(c2, "ast_dialog_positive")).performClick();
        assertFalse(d.isShowing());
        TestSupport.await(c2::isFinishing);
        assertNotSame(guest, UserManager.userInfo);

        AstGamePlatform.getInstance().bindFacebook(game, new BindDsfListener() {
            public void bindSuccess(int status, UserInfo userInfo) {
            }

            public void bindFail(int status, String message) {
            }
        });
        TestSupport.await(() -> AstGamePlatform.getInstance().getBindInfo("facebook") != null);
        UserInfo bound = UserManager.userInfo;
        UserCenterActivity c3 = open();
        d = continueNewGame(c3);
        assertEquals(str(c3, "ast_mob_sdk_changeuser_notguest_alert_info"), info(d, c3));
        // A bound user gets a plain confirmation without the field for a typed word.
        assertEquals(View.GONE, d.findViewById(id(c3, "ast_dialog_input")).getVisibility());
        d.findViewById(id(c3, "ast_dialog_positive")).performClick();
        TestSupport.await(c3::isFinishing);
        assertNotSame(bound, UserManager.userInfo);
    }

    @Test
    public void failedNewAccountAndFailedBindLeaveThePage() throws Exception {
        MockWebServer mock = new MockWebServer();
        // Responses are served in order: a failure for the page's new account, a user for signIn,
        // and a refusal for the bind.
        mock.enqueue(new MockResponse().setBody("{\"code\":12009,\"message\":\"try later\"}"));
        mock.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"ok\",\"data\":{\"userId\":\"7\",\"dsfInfos\":[]}}"));
        mock.enqueue(new MockResponse().setBody("{\"code\":12002,\"message\":\"facebook already bound\"}"));
        SdkInfoConfig.serverUrl = mock.url("/").toString();
        try {
            UserCenterActivity c = open();
            assertNull(continueNewGame(c));
            mock.takeRequest(); // the page's new account took the failure; the user comes next
            signIn();
            // A failed new account leaves the center open on the continue page instead of
            // finishing it.
            assertFalse(c.isFinishing());
            assertNotNull(c.findViewById(id(c, "continue_layout")));

            UserCenterActivity c2 = open();
            click(c2, "bind_layout");
            click(c2, "bindFb_btn");
            // The server's message is shown as the toast, and the Facebook labels stay unbound.
            TestSupport.await(() -> "facebook already bound".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(str(c2, "ast_mob_sdk_bind_tobind"), text(c2, "tobind_facebook"));
            assertEquals(str(c2, "ast_mob_sdk_bind_facebook"), text(c2, "facebook_name"));
        } finally {
            mock.shutdown();
            // Restores the shared server URL even when an assertion fails, since SdkInfoConfig is
            // static.
            SdkInfoConfig.serverUrl = "http://localhost:18093/";
        }
    }
}
