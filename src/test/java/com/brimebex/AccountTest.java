/*
 * Drives the account screens under Robolectric and checks what each flow leaves behind: stored
 * preferences, toasts, started intents and local chat tables. The flows cover registration with
 * the picture and date pickers, field validation, login, password reset, logout, a refused token
 * and the location sent at start. Helpers inherited from AppTestCase make an account that login
 * then accepts, store a signed-in session, click views, return the intent an activity started and
 * wait for asynchronous answers. Asynchronous steps are checked through waitFor and waitForToast
 * rather than right after the click.
 */
package com.brimebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brimebex.activity.AddProfileActivity;
import com.brimebex.activity.HomeActivity;
import com.brimebex.activity.LoginActivity;
import com.brimebex.activity.RegisterActivity;
import com.brimebex.constants.AppGlobal;
import com.brimebex.fragment.FragmentHome;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.mlsdev.rximagepicker.HiddenActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    /** Ticks the named boxes of the open gender dialog and presses OK. */
    static void tick(int... boxes) {
        // Takes the most recently shown dialog, so this must run right after the click that opened
        // the gender dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tick order does not set the text order: the registration test ticks the queer box first
        // and still reads Male,Queer.
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        dialog.findViewById(R.id.tv_DialogLookingSomeone_OK).performClick();
    }

    /** Answers the picker that the image picker stand-in opened with the given image; null picks one that can't be read. */
    void pickFromGallery(Activity from, byte[] image) {
        // Presses the positive button of the dialog the picture click opened; the intent read next
        // is the HiddenActivity launch that follows.
        press(DialogInterface.BUTTON_POSITIVE);
        HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class, started(from, HiddenActivity.class.getName())).setup().get();
        Intent pick = started(hidden, Intent.ACTION_PICK);
        // The path ends in the byte count, for example 3 for a three-byte image, or in a fixed
        // word for null, so the two picks in one test use different uris.
        Uri uri = Uri.parse("content://gallery/image/" + (image == null ? "unreadable" : image.length));
        if (image != null) {
            // Only a non-null image gets a stream registered; with no stream the uri cannot be
            // opened.
            shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        }
        // Returns RESULT_OK with the uri as data to the PICK request, as a gallery would.
        shadowOf(hidden).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void startWithStoredUserOpensFeedTab() throws Exception {
        // register returns the user's fields and signIn stores them, so the home screen finds a
        // stored user.
        signIn(register("Ann", "Female", "Male", "1990-01-05", "", ""));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent main = started(home, MainActivity.class.getName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // settle lets posted work run before the tab selection is read.
        settle();
        assertTrue(mainActivity.findViewById(R.id.tv_Main_Feed).isSelected());
        assertFalse(mainActivity.findViewById(R.id.tv_Main_Menu).isSelected());
    }

    @Test
    public void registerStoresProfileAndOpensMain() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.ed_Register_Name)).setText("Ann");
        ((EditText) register.findViewById(R.id.ed_Register_Email)).setText("ann@mail.test");
        ((EditText) register.findViewById(R.id.ed_Register_Password)).setText("secret");
        click(register, R.id.linear_Register_IAm);
        tick(R.id.checkbox_DialogLooking_FeMale);
        click(register, R.id.linear_Register_lookingSomeone);
        tick(R.id.checkbox_DialogLooking_queer, R.id.checkbox_DialogLooking_Male);
        // The two ticked boxes give Male,Queer, the same text later found stored as
        // user_prefered_gender.
        assertEquals("Male,Queer", ((TextView) register.findViewById(R.id.tv_Register_LookingFor)).getText().toString());
        click(register, R.id.tv_Register_Next);

        Intent next = started(register, AddProfileActivity.class.getName());
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, next).setup().get();
        click(profile, R.id.linear_AddProfile_DOB);
        // The date picker is added as a fragment; without running pending transactions the tag
        // lookup finds nothing.
        profile.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months are zero-based, so year 1990, month 0, day 5 gives 1990-01-05 in the label.
        picker.onDayOfMonthSelected(1990, 0, 5);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("1990-01-05", ((TextView) profile.findViewById(R.id.tv_AddProfile_DOB)).getText().toString());

        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava would send to its global handler are collected here; the finally block
        // restores the default so later tests are unaffected.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            click(profile, R.id.image_AddProfile_DP_One);
            pickFromGallery(profile, null);
        } finally {
            RxJavaPlugins.reset();
        }
        // The unreadable pick must leave no error for the global handler.
        assertTrue(unhandled.isEmpty());
        click(profile, R.id.image_AddProfile_DP_One);
        pickFromGallery(profile, new byte[]{7, 7, 7});
        ((EditText) profile.findViewById(R.id.ed_AddProfile_AboutYou)).setText("Hello");
        ((CheckBox) profile.findViewById(R.id.checkbox_Agree)).setChecked(true);
        click(profile, R.id.tv_AddProfile_Submit);

        // Registration answers asynchronously; a non-empty stored token marks that the answer has
        // been saved.
        waitFor(() -> !AppGlobal.getStringPreference(context, "user_token").isEmpty());
        assertEquals("Ann", AppGlobal.getStringPreference(context, "user_name"));
        assertEquals("Female", AppGlobal.getStringPreference(context, "user_gender"));
        assertEquals("Male,Queer", AppGlobal.getStringPreference(context, "user_prefered_gender"));
        assertEquals("1990-01-05", AppGlobal.getStringPreference(context, "user_dob"));
        // The stored list ends in a comma; split drops the trailing empty piece, so one picture
        // gives length 1.
        assertEquals(1, AppGlobal.getStringPreference(context, "user_image").split(",").length);
        started(profile, MainActivity.class.getName());
    }

    @Test
    public void registerRefusesEmptyOrInvalidFields() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // With every field empty the first check to fail is the nickname.
        click(register, R.id.tv_Register_Next);
        assertEquals("Please enter nickname", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.ed_Register_Name)).setText("Ann");
        ((EditText) register.findViewById(R.id.ed_Register_Email)).setText("ann@");
        click(register, R.id.tv_Register_Next);
        // An address with nothing after the at sign fails the email check before the password or
        // gender is looked at.
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.ed_Register_Email)).setText("ann@mail.test");
        ((EditText) register.findViewById(R.id.ed_Register_Password)).setText("secret");
        click(register, R.id.tv_Register_Next);
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        // After the refusals no next activity has been started.
        assertEquals(null, shadowOf(register).getNextStartedActivityForResult());

        AddProfileActivity profile = Robolectric.setupActivity(AddProfileActivity.class);
        // Opened without an intent from registration, the profile screen refuses first for the
        // missing birth date.
        click(profile, R.id.tv_AddProfile_Submit);
        assertEquals("Please select Birthdate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        register("Ann", "Female", "Male", "1990-01-05", "", "");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_Login_Submit);
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.ed_Login_Email)).setText("ann@mail.test");
        ((EditText) login.findViewById(R.id.ed_Login_Password)).setText("wrong");
        click(login, R.id.tv_Login_Submit);
        // Waits for the toast because the login answer arrives after the click returns; user_id
        // then stays empty.
        waitForToast("Invalid email or password");
        assertEquals("", AppGlobal.getStringPreference(context, "user_id"));

        ((EditText) login.findViewById(R.id.ed_Login_Password)).setText("secret");
        click(login, R.id.tv_Login_Submit);
        // The correct password stores the profile, including the device type value checked below.
        waitFor(() -> !AppGlobal.getStringPreference(context, "user_id").isEmpty());
        assertEquals("Ann", AppGlobal.getStringPreference(context, "user_name"));
        assertEquals("1", AppGlobal.getStringPreference(context, "user_device_type"));
        started(login, MainActivity.class.getName());
    }

    @Test
    public void forgotPasswordAndRegisterLink() throws Exception {
        register("Ann", "Female", "Male", "1990-01-05", "", "");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_Login_Forgot);
        // The reset dialog's first EditText takes the address; findFirst searches the dialog's
        // decor view for it.
        findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("nobody@mail.test");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("This email is not registered");

        click(login, R.id.tv_Login_Forgot);
        findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("ann@mail.test");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Password reset instructions were sent to ann@mail.test");

        click(login, R.id.tv_Login_Register);
        started(login, RegisterActivity.class.getName());
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        click(register, R.id.tv_Register_Login);
        started(register, LoginActivity.class.getName());
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText findFirst(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findFirst(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuLogoutClearsSessionAndChats() throws Exception {
        signIn(register("Ann", "Female", "Male", "1990-01-05", "", ""));
        DatabaseHelper db = new DatabaseHelper(context);
        // A chat table made before logout, so the test can check that logout drops it.
        db.createNewTable("chat_1_2");
        assertTrue(db.isTableExists("chat_1_2", false));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Menu);
        // settle lets the menu tab load before its logout row is clicked.
        settle();
        click(main, R.id.linear_Settings_Logout);

        // Checked right after the click, so logout clears the stored user id and drops the chat
        // table before the click returns.
        assertEquals("", AppGlobal.getStringPreference(context, "user_id"));
        assertFalse(new DatabaseHelper(context).isTableExists("chat_1_2", true));
        Intent start = started(main, HomeActivity.class.getName());
        // The home screen is started with FLAG_ACTIVITY_CLEAR_TASK, tested with a bit mask, and
        // the main activity finishes.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void invalidTokenLogsOut() throws Exception {
        Map<String, String> user = register("Ann", "Female", "Male", "1990-01-05", "", "");
        // Replaces the issued token, so the server refuses the next signed-in call.
        user.put("user_auth", "stale-token");
        signIn(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Opening the profile tab makes a signed-in call; its refusal clears the session and
        // returns to the home screen.
        click(main, R.id.tv_Main_Profile);
        waitFor(() -> AppGlobal.getStringPreference(context, "user_id").isEmpty());
        started(main, HomeActivity.class.getName());
    }

    @Test
    public void signedInStartSendsLastKnownLocation() throws Exception {
        Map<String, String> user = register("Ann", "Female", "Male", "1990-01-05", "", "");
        signIn(user);
        // Permission and last known position are set up before MainActivity starts, since it reads
        // the position on start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        final MainActivity main;
        // The checks inside run while this thread holds the server object's monitor; the feed
        // fragment appears only after the block ends, as the wait below shows.
        synchronized (server) {
            main = Robolectric.setupActivity(MainActivity.class);
            // The position is stored on the device at once, as the text 48.85, before any answer.
            assertEquals("48.85", AppGlobal.getStringPreference(context, "user_latitude"));
            // The feed refreshes the stored profile, so it waits until the server has the position.
            assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame_Main_Container));
        }
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_Main_Container) instanceof FragmentHome);
        // Asks the server for the profile with the user's token, showing that it received the
        // latitude.
        assertEquals("48.85", ((Map<?, ?>) post("user_master/view_profile", user.get("user_auth"), "user_id", user.get("user_id")).get("result_data")).get("user_latitude"));
        settle();
        // After the feed's profile refresh settles, the stored latitude is still 48.85.
        assertEquals("48.85", AppGlobal.getStringPreference(context, "user_latitude"));
    }
}
