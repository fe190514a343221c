/*
 * Covers the menu, membership purchase and settings screens for Ann, with Dana as the only other
 * seeded user. Gift codes and purchases are checked against the server's recorded lists and the
 * user_type preference. Settings sliders are moved by synthetic touches through drag. Saved
 * settings are checked in preferences and in the feed the server then returns. The last test
 * deletes the account and then logs a newly registered user out, and both times expects the home
 * screen.
 */
package com.brimebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brimebex.activity.HomeActivity;
import com.brimebex.activity.MembershipActivity;
import com.brimebex.activity.MembershipSecondActivity;
import com.brimebex.activity.SettingsActivity;
import com.brimebex.constants.AppGlobal;
import com.brimebex.fragment.FragmentMyMatchList;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MembershipSettingsTest extends AppTestCase {

    Map<String, String> ann;

    @Before
    public void seed() throws Exception {
        ann = register("Ann", "Female", "Male", "1990-01-05", "48.85", "2.35");
        // Dana is a woman, so she only shows up in Ann's feed once Ann looks for women.
        register("Dana", "Female", "Male", "1991-02-02", "48.85", "2.36");
        signIn(ann);
    }

    /**
     * Sends down, move and up with one timestamp along the view's vertical middle; x is in view
     * coordinates, so 0 and getWidth() are the two ends of the track.
     */
    static void drag(View slider, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tv_Main_Menu).isSelected());
        // The Membership and Settings rows start activities, while the Matches row swaps the main
        // container's fragment instead.
        click(main, R.id.linear_Settings_Membership);
        started(main, MembershipActivity.class.getName());
        click(main, R.id.linear_Settings_Settings);
        started(main, SettingsActivity.class.getName());
        click(main, R.id.linear_Settings_Matches);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_Main_Container) instanceof FragmentMyMatchList);
    }

    @Test
    public void giftCodeIsCheckedAndOnlyACompletedPurchaseGrantsMembership() throws Exception {
        MembershipActivity membership = Robolectric.setupActivity(MembershipActivity.class);
        click(membership, R.id.tv_Membership_Sub);
        Dialog gift = ShadowDialog.getLatestDialog();
        // An empty code is refused locally with a toast.
        gift.findViewById(R.id.tv_DialogGiftCode_Submit).performClick();
        assertEquals("Please enter Gift Code", ShadowToast.getTextOfLatestToast());
        ((EditText) gift.findViewById(R.id.ed_DialogGiftCode_Code)).setText("NOPE");
        gift.findViewById(R.id.tv_DialogGiftCode_Submit).performClick();
        // An unknown code is refused with the server's message.
        waitForToast("Invalid gift code");

        ((EditText) gift.findViewById(R.id.ed_DialogGiftCode_Code)).setText("gift2026");
        // A valid code is used up on the server and closes the dialog, yet user_type stays 0 and
        // no purchase is recorded.
        gift.findViewById(R.id.tv_DialogGiftCode_Submit).performClick();
        waitFor(() -> server.usedCodes.size() == 1 && !gift.isShowing());
        settle();
        assertEquals("0", AppGlobal.getStringPreference(context, "user_type"));
        assertTrue(server.purchases.isEmpty());

        // Calls the billing callback directly, as a finished purchase would; only this sets
        // user_type to 1 and closes the screen.
        membership.onProductPurchased("com.fcuk.month", null);
        waitForToast("Membership purchased");
        assertEquals("1", AppGlobal.getStringPreference(context, "user_type"));
        assertTrue(membership.isFinishing());

        // A fresh screen reads the stored user_type and refuses a second purchase.
        MembershipActivity again = Robolectric.setupActivity(MembershipActivity.class);
        click(again, R.id.tv_Membership_Sub);
        assertEquals("Already purchased membership.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testProductScreenOpensAndStaysUnpaid() {
        MembershipSecondActivity second = Robolectric.setupActivity(MembershipSecondActivity.class);
        // Tapping subscribe on this screen leaves user_type at 0.
        click(second, R.id.tv_Membership_Sub);
        settle();
        assertEquals("0", AppGlobal.getStringPreference(context, "user_type"));
    }

    @Test
    public void distanceLimitDependsOnMembership() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        View slider = settings.findViewById(R.id.seekBar_MaxDistance);
        // Dragging to the right end gives 100 for a non-member; with user_type 1, the same drag
        // reaches 1000.
        drag(slider, 0, slider.getWidth());
        assertEquals("100 ", text(settings, R.id.tv_Settings_KiloMeter));

        AppGlobal.setStringPreference(context, "1", "user_type");
        SettingsActivity member = Robolectric.setupActivity(SettingsActivity.class);
        View memberSlider = member.findViewById(R.id.seekBar_MaxDistance);
        drag(memberSlider, 0, memberSlider.getWidth());
        assertEquals("1000 ", text(member, R.id.tv_Settings_KiloMeter));
    }

    @Test
    public void unitAgeAndLookingForChangeAndSaveFeedsTheFeed() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("18-60", text(settings, R.id.tv_Settings_Age));
        assertEquals("Male", text(settings, R.id.tv_Settings_LookingFor));

        click(settings, R.id.linear_Settings_Location);
        // Switching to miles converts the shown limit, for example 100 km × 0.621 ≈ 62.1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_DialogDistance_Miles).performClick();
        assertEquals("62.1 Miles", text(settings, R.id.tv_Settings_KiloMeter));
        assertEquals("Miles", text(settings, R.id.tv_Settings_Locality));
        View distance = settings.findViewById(R.id.seekBar_MaxDistance);
        // Half the track gives 50, shown as 31.1 miles, while the slider's position field stays at
        // the unconverted 50.
        drag(distance, 0, distance.getWidth() / 2f);
        assertEquals("31.1 Miles", text(settings, R.id.tv_Settings_KiloMeter));
        assertEquals(50f, (float) ReflectionHelpers.getField(distance, "position"), 0f);

        View age = settings.findViewById(R.id.seekBar_Age);
        // Drags the upper age thumb from the right end to the middle, which lowers the range to
        // 18-50.
        drag(age, age.getWidth(), age.getWidth() / 2f);
        assertEquals("18-50", text(settings, R.id.tv_Settings_Age));

        // Ticking Female and confirming the dialog changes the looking-for label.
        click(settings, R.id.linear_Settings_LookingFor);
        Dialog looking = ShadowDialog.getLatestDialog();
        ((CheckBox) looking.findViewById(R.id.checkbox_DialogLooking_FeMale)).setChecked(true);
        looking.findViewById(R.id.tv_DialogLookingSomeone_OK).performClick();
        assertEquals("Female", text(settings, R.id.tv_Settings_LookingFor));

        // Saving stores the new values, and the server's feed for Ann then puts Dana first.
        click(settings, R.id.image_Settings_Save);
        waitFor(settings::isFinishing);
        assertEquals("Female", AppGlobal.getStringPreference(context, "user_prefered_gender"));
        assertEquals("50", AppGlobal.getStringPreference(context, "user_prefered_max_age"));
        List<?> feed = (List<?>) post("matches/getMatchesList", ann.get("user_auth"), "user_id", ann.get("user_id"), "start", "0").get("result_data");
        assertEquals("Dana", ((Map<?, ?>) feed.get(0)).get("user_name"));
    }

    @Test
    public void saveWithoutOpeningLookingForKeepsIt() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        View slider = settings.findViewById(R.id.seekBar_MaxDistance);
        // Saving after changing only the distance stores 50 and keeps the stored looking-for as
        // Male.
        drag(slider, 0, slider.getWidth() / 2f);
        click(settings, R.id.image_Settings_Save);
        waitFor(settings::isFinishing);
        assertEquals("50", AppGlobal.getStringPreference(context, "user_prefered_max_distance"));
        assertEquals("Male", AppGlobal.getStringPreference(context, "user_prefered_gender"));
    }

    @Test
    public void deleteAccountAndLogOut() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Deleting clears user_id, returns to the home screen, and Ann's credentials no longer log
        // in.
        click(settings, R.id.tv_Settings_DeleteAccount);
        waitForToast("Account deleted");
        assertEquals("", AppGlobal.getStringPreference(context, "user_id"));
        started(settings, HomeActivity.class.getName());
        assertEquals(false, post("user_master/login", null, "user_email", "ann@mail.test", "user_password", "secret").get("result"));

        // Bea registers with empty coordinates; logging out likewise clears user_id and returns to
        // the home screen.
        signIn(register("Bea", "Female", "Male", "1990-01-05", "", ""));
        SettingsActivity other = Robolectric.setupActivity(SettingsActivity.class);
        click(other, R.id.linear_Settings_Logout);
        assertEquals("", AppGlobal.getStringPreference(context, "user_id"));
        started(other, HomeActivity.class.getName());
    }
}
