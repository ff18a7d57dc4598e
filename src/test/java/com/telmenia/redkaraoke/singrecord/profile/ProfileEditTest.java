package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.id;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.redkaraoke.ChangePerfilActivity;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.permissions.PermissionsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Editing the own profile from the profile tab: the edit form, and the profile background (a VIP option). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** The edit button of the profile tab opens the profile form with the user's data; a changed city reaches the server. */
    @Test
    public void editButtonOpensTheProfileForm() throws Exception {
        String name = newUser("pe7f");
        HomeActivity home = profileTab(name, "pw", R.id.editProfile);
        tap(home.findViewById(R.id.editProfile));
        ChangePerfilActivity form = Robolectric.buildActivity(ChangePerfilActivity.class, started(ChangePerfilActivity.class)).setup().get();
        assertEquals(name, ((TextView) form.findViewById(R.id.lblUsername)).getText().toString());
        EditText city = form.findViewById(R.id.btnMyCity);
        assertEquals("Lyon", city.getText().toString());
        city.setText("Porto");
        form.findViewById(R.id.btnsave).performClick();
        until(() -> "Porto".equals(serverRow("users", id(name)).get("city"))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    /** A VIP user picks a picture from the gallery, sees it in the crop preview and saves it: the server keeps it as her background. */
    @Test
    public void vipUserChangesHerBackground() throws Exception {
        String name = newUser("hj34v");
        Map<String, String> user = serverRow("users", id(name));
        user.put("group", "VIP");
        ListProfileActivity preview = preview(name, "pw");
        ShadowActivity.IntentForResult gallery = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hj34bg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(preview).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lyButtonsSaveBackground).getVisibility());
        tap(preview.findViewById(R.id.lySaveBackground));
        until(() -> user.get("background") != null && !user.get("background").isEmpty() && preview.isFinishing());
    }

    /** For a user who is not VIP the preview hides its save buttons and a tap on save sends nothing. */
    @Test
    public void backgroundStaysVipOnly() throws Exception {
        String name = newUser("hj34n");
        Map<String, String> user = serverRow("users", id(name));
        ListProfileActivity preview = preview(name, "pw");
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.lyButtonsSaveBackground).getVisibility());
        tap(preview.findViewById(R.id.lySaveBackground));
        Thread.sleep(1000);
        assertTrue(user.get("background") == null || user.get("background").isEmpty());
    }

    /**
     * Without the storage and camera permissions the picture dialog asks for them first. A turn of the asking screen
     * asks nothing again; once they are granted there, the dialog shows.
     */
    @Test
    public void pictureDialogAsksForMissingPermissionsFirst() throws Exception {
        String name = newUser("pe8q");
        HomeActivity home = profileTab(name, "pw", R.id.lyChangeBackground);
        home.findViewById(R.id.lyChangeBackground).performClick();
        org.robolectric.android.controller.ActivityController<PermissionsActivity> asking =
                Robolectric.buildActivity(PermissionsActivity.class, started(PermissionsActivity.class)).setup();
        String[] asked = shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        asking.recreate();
        assertEquals(null, shadowOf(asking.get()).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        asking.get().onRequestPermissionsResult(1111, asked, new int[asked.length]);
        assertTrue(asking.get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.icGallery) != null);
    }

    /** Lets the loads that earlier screens started end while their user is still signed in (after a logout they would start the app's own re-login). */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Signs in afresh and opens the profile tab, once it shows the given view. */
    static HomeActivity profileTab(String name, String password, int shown) throws Exception {
        settle();
        UserSession.getInstance().logout();
        HomeActivity home = signIn(name, password);
        home.findViewById(R.id.buttonProfile).performClick();
        until(() -> home.findViewById(shown) != null);
        return home;
    }

    /** Signs in, opens the profile tab's change-background dialog and its gallery choice: the preview screen it starts. */
    static ListProfileActivity preview(String name, String password) throws Exception {
        HomeActivity home = profileTab(name, password, R.id.lyChangeBackground);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        home.findViewById(R.id.lyChangeBackground).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.icGallery).performClick();
        Intent intent = started(ListProfileActivity.class);
        assertTrue(intent.getBooleanExtra("isPreview", false));
        return Robolectric.buildActivity(ListProfileActivity.class, intent).setup().get();
    }
}
