/*
 * Checks app start against the ShopServer: the path from splash to the home tab filled with server
 * data, the version check's three outcomes when the server's version is newer, and no offer when
 * it is older. The update tests change the store's first version entry in place and put it back in
 * finally, because the server and its store outlive each test.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.GuideActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends ShopTestBase {

    @Test
    public void splashLeadsToMainWithHomeFromServer() {
        MainActivity main = launchTo(MainActivity.class);
        // The home tab's category strip and nav icons come from the stand-in's seed.
        String nav = server.store.array("navs").getJSONObject(0).getString("title");
        String category = server.store.find("categories", "parentId", 0).getString("name");
        // The home data arrives asynchronously, so the test waits rather than checking at once.
        waitUntil("the home tab to show the stand-in's navs and categories", () -> {
            String shown = visibleTexts(main.findViewById(R.id.fragment_container));
            return shown.contains(nav) && shown.contains(category);
        });
        // newProcess set this to -1; a normal start changes it to 0.
        assertEquals(0, InternationalApp.isAppKilled);
        // The start-up request filled the app's system arguments, including the service entry.
        assertNotNull(InternationalApp.getInstance().getSystemArgs().get("service"));
    }

    @Test
    public void newerVersionOffersUpdate() {
        JSONObject version = server.store.array("versions").getJSONObject(0);
        String current = version.getString("verName");
        try {
            // Making the server's version newer than the installed one makes splash offer an
            // update.
            version.put("verName", "1.1.0");
            // A weak update cancelled enters the app.
            SplashActivity splash = splashWithUpdateDialog();
            // Cancelling an update that is not forced (state 0) lets splash go on to the guide.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            follow(splash, GuideActivity.class);

            // A forced update cancelled exits.
            version.put("state", 1);
            splash = splashWithUpdateDialog();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitUntil("the app to exit", splash::isFinishing);

            // Accepting downloads the package from the stand-in and opens the installer.
            splash = splashWithUpdateDialog();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SplashActivity downloading = splash;
            Intent[] install = new Intent[1];
            waitUntil("the installer", () -> (install[0] = shadowOf(downloading).getNextStartedActivity()) != null);
            // The installer intent carries the APK MIME type.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            // Put back in finally because the store is shared with later tests; state goes back to
            // 0.
            version.put("verName", current);
            version.put("state", 0);
        }
    }

    @Test
    public void olderServerVersionOffersNoUpdate() {
        JSONObject version = server.store.array("versions").getJSONObject(0);
        String current = version.getString("verName");
        // The installed app is set to 1.0.10 and the server to 1.0.9. A plain string compare would
        // call the server newer ('9' > '1'), so expecting no dialog means the versions must be
        // compared part by part as numbers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.10";
        try {
            version.put("verName", "1.0.9");
            launchTo(MainActivity.class);
            // Null means no alert dialog was shown.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            version.put("verName", current);
        }
    }

    /**
     * Each call starts a new splash and waits until an update dialog is showing, so the buttons
     * the caller then presses belong to the dialog this splash raised.
     */
    private static SplashActivity splashWithUpdateDialog() {
        grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return splash;
    }
}
