/*
 * Drives the feed, profile, edit-profile, search and matches screens for Ann against a live local
 * server. Before each test the server is seeded with four users. Each test starts a screen with
 * Robolectric and waits on the main looper for network answers through the base class helpers. It
 * then checks the rendered rows, the intents started, the stored preferences or what the server
 * recorded. Feed and search counts come from the seeded users plus any extra users a test
 * registers.
 */
package com.brimebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimebex.activity.ChatMatchesActivity;
import com.brimebex.activity.EditProfileActivity;
import com.brimebex.activity.ProfileActivity;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.MatchListResponse;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DiscoveryTest extends AppTestCase {

    /**
     * Registration results (result_data maps) for the seeded users, holding the user_id and the
     * user_auth token used for direct server posts; Dana's result is not kept, as no test here
     * refers to her.
     */
    Map<String, String> ann, bob, carl;

    @Before
    public void seed() throws Exception {
        // Ann wants men, and Bob and Carl are men who want women, so they make up her base feed;
        // Dana is a woman and is left out of it.
        ann = register("Ann", "Female", "Male", "1990-01-05", "48.85", "2.35");
        bob = register("Bob", "Male", "Female", "1988-03-01", "48.86", "2.35");
        carl = register("Carl", "Male", "Female", "1992-07-20", "48.95", "2.35");
        register("Dana", "Female", "Male", "1991-02-02", "48.85", "2.36");
        // Copies every registration field into preferences plus user_token, which the screens read
        // when making their calls.
        signIn(ann);
    }

    /**
     * Returns the list only once its adapter holds at least one row; a list that stays empty fails
     * waitFor after ten seconds.
     */
    RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Idles the looper first so a pending layout pass binds the holder; a position that is not
     * laid out gives a null holder and throws here.
     */
    View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void feedShowsPreferredUsersPagesAndRefreshes() throws Exception {
        // Ten extra preferred men plus Bob and Carl make twelve matches; the first page holds ten,
        // so scrolling to row 9 must load the remaining two.
        for (int i = 0; i < 10; i++) {
            register("Max" + i, "Male", "Female", "1985-01-01", "48.85", "2.35");
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = list(main.getWindow().getDecorView(), R.id.recyclerView_Feed);
        assertEquals(10, feed.getAdapter().getItemCount());
        // Bob is first even though the Max users sit at Ann's exact coordinates, so the feed is
        // not ordered by ascending distance.
        assertEquals("@Bob, 38", ((TextView) row(feed, 0).findViewById(R.id.tv_ItemListFeed_title)).getText().toString());
        assertEquals("1.0 km away", ((TextView) row(feed, 0).findViewById(R.id.tv_ItemListFeed_Away)).getText().toString());
        // The single picture uploaded at registration gives one photo page.
        assertEquals(1, ((ViewPager) row(feed, 0).findViewById(R.id.viewPager_ListPhotos)).getAdapter().getCount());

        feed.scrollToPosition(9);
        waitFor(() -> feed.getAdapter().getItemCount() == 12);

        // A refresh drops the appended page and reloads only the first ten, with Bob back on top.
        refresh(main.findViewById(R.id.refreshLayout));
        waitFor(() -> feed.getAdapter().getItemCount() == 10);
        feed.scrollToPosition(0);
        assertEquals("@Bob, 38", ((TextView) row(feed, 0).findViewById(R.id.tv_ItemListFeed_title)).getText().toString());
    }

    @Test
    public void likeOfAUserWhoLikedBackOpensMatchDialogAndChat() throws Exception {
        // Bob already likes Ann (status 2), so Ann liking Bob completes a match; Eli is a third
        // preferred man, so one row survives both likes.
        post("matches/like_status", bob.get("user_auth"), "user_id", bob.get("user_id"), "opp_user_id", ann.get("user_id"), "status", "2");
        register("Eli", "Male", "Female", "1990-04-04", "49.10", "2.35");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView feed = list(main.getWindow().getDecorView(), R.id.recyclerView_Feed);
        // Both likes are clicked while this thread holds the server object's monitor; the second
        // click at position 0 lands on Carl, so Bob's row has already left the list.
        synchronized (server) {
            row(feed, 0).findViewById(R.id.image_HomeFeed_Like).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // Carl is liked before the answer for Bob, the match, has come.
            row(feed, 0).findViewById(R.id.image_HomeFeed_Like).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_DialogProfileMatch_Name) != null);
        // Bob and Carl are gone, leaving only Eli.
        assertEquals(1, feed.getAdapter().getItemCount());

        Dialog match = ShadowDialog.getLatestDialog();
        assertEquals("Bob", ((TextView) match.findViewById(R.id.tv_DialogProfileMatch_Name)).getText().toString());
        // Message on the match dialog starts the match chat with Bob's row serialized as allData.
        match.findViewById(R.id.tv_DialogProfileMatch_Message).performClick();
        Intent chat = started(main, ChatMatchesActivity.class.getName());
        assertEquals("Bob", ((MatchListResponse.ResultDatum) chat.getSerializableExtra("allData")).getUserName());

        // Rejecting Eli empties the feed, while the server still holds exactly one mutual match,
        // Bob.
        row(feed, 0).findViewById(R.id.image_HomeFeed_Reject).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> feed.getAdapter().getItemCount() == 0);
        Map<?, ?> myMatches = post("matches/getMyMatchList", ann.get("user_auth"), "user_id", ann.get("user_id"), "start", "0");
        assertEquals(1, ((java.util.List<?>) myMatches.get("result_data")).size());
    }

    @Test
    public void reportPhotoTapAndRefetchOnReturn() throws Exception {
        // Built through a controller so the test can later take the activity through stop and
        // restart.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView feed = list(main.getWindow().getDecorView(), R.id.recyclerView_Feed);
        // The More menu then Report user; the server records the report with the reported user's
        // id as its second element, here Bob from row 0.
        row(feed, 0).findViewById(R.id.image_HomeFeed_More).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_DialogProfileMore_ReportUser).performClick();
        waitForToast("User reported");
        assertEquals(bob.get("user_id"), server.reports.get(0)[1]);

        // Row 1 is Carl; tapping his photo opens his profile with the userId extra.
        row(feed, 1).findViewById(R.id.image_ItemListFeed_DP).performClick();
        Intent profile = started(main, ProfileActivity.class.getName());
        assertEquals(carl.get("user_id"), profile.getStringExtra("userId"));

        // The swipe helper is the feed's first item decoration. Its callback is read by reflection
        // and onSwiped is called directly, as a left swipe would, which opens Bob's profile.
        ItemTouchHelper swipe = (ItemTouchHelper) feed.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) ReflectionHelpers.getField(swipe, "mCallback")).onSwiped(feed.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(bob.get("user_id"), started(main, ProfileActivity.class.getName()).getStringExtra("userId"));

        // Ann's like of Carl is made on the server behind the screen's back, so only a refetch
        // when the activity comes back can bring the feed to one row.
        post("matches/like_status", ann.get("user_auth"), "user_id", ann.get("user_id"), "opp_user_id", carl.get("user_id"), "status", "2");
        controller.pause().stop().restart().start().resume();
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
    }

    @Test
    public void profileVisitShowsUserRecordsVisitAndLikes() {
        // Round-trips Bob's registration map through Gson to build the row object the profile
        // screen takes as allData.
        MatchListResponse.ResultDatum bobRow = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(bob), MatchListResponse.ResultDatum.class);
        // The age field is set directly so the title reads "@Bob, 38".
        ReflectionHelpers.setField(bobRow, "age", "38");
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("userId", bob.get("user_id")).putExtra("distance", "2.6").putExtra("allData", bobRow);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("@Bob, 38", ((TextView) profile.findViewById(R.id.tv_ProfileVisit_Name)).getText().toString());
        assertEquals("Male", ((TextView) profile.findViewById(R.id.tv_ProfileVisit_Gender)).getText().toString());
        // The distance extra 2.6 is shown rounded to a whole number: 3 miles.
        assertEquals("3 miles away", ((TextView) profile.findViewById(R.id.tv_ProfileVisit_Distance)).getText().toString());
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewPager_Photos_Profile_visit)).getAdapter().getCount());
        // Opening the profile records exactly one visit on the server.
        waitFor(() -> server.profileViews.size() == 1);

        click(profile, R.id.image_UserProfile_Visit_Heart);
        // Liking from the profile shows a toast and closes the screen.
        waitForToast("Profile liked");
        assertTrue(profile.isFinishing());
    }

    @Test
    public void ownProfileShowsStoredThenServerValuesAndOpensEdit() throws Exception {
        // settle gives the start-up calls time to be answered before the stored about text is
        // replaced.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        settle();
        // A stale stored value shows that the profile tab first displays preferences, then the
        // server's "About Ann".
        AppGlobal.setStringPreference(context, "Old about", "user_about");
        click(main, R.id.tv_Main_Profile);
        // Runs the fragment switch now so its views can be found.
        main.getSupportFragmentManager().executePendingTransactions();
        TextView bio = main.findViewById(R.id.tv_UserProfile_Bio);
        assertEquals("Old about", bio.getText().toString());
        waitFor(() -> "About Ann".equals(bio.getText().toString()));
        assertEquals("@Ann", ((TextView) main.findViewById(R.id.tv_UserProfile_Name)).getText().toString());
        assertEquals("Interested in - Male", ((TextView) main.findViewById(R.id.tv_UserProfile_Interested)).getText().toString());
        // The profile tab is marked as selected.
        assertTrue(main.findViewById(R.id.tv_Main_Profile).isSelected());

        click(main, R.id.image_UserProfile_Edit);
        started(main, EditProfileActivity.class.getName());
    }

    @Test
    public void editProfileDeletesAndAddsPhotosAndSaves() throws Exception {
        // Gives Ann a city, state and country on the server; after saving the edit, city and
        // country appear in preferences.
        post("user_master/update_lat_long", ann.get("user_auth"), "user_id", ann.get("user_id"), "user_latitude", "48.85",
                "user_longitude", "2.35", "user_city", "Paris", "user_state", "IDF", "user_country", "France");
        // The image list stored at sign-in, used below to show that the first photo was replaced.
        String oldImage = AppGlobal.getStringPreference(context, "user_image");
        EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
        assertEquals("Female", ((TextView) edit.findViewById(R.id.tv_EditProfile_Gender)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image_EditProfile_Delete_One).getVisibility());
        // Deleting photo one hides its delete icon.
        click(edit, R.id.image_EditProfile_Delete_One);
        assertEquals(View.GONE, edit.findViewById(R.id.image_EditProfile_Delete_One).getVisibility());

        // Slot two gets a new picture through AccountTest's gallery helper, and the gender dialog
        // is switched to Other.
        click(edit, R.id.image_EditProfile_Two);
        new AccountTest().pickFromGallery(edit, new byte[]{5, 5});
        click(edit, R.id.linear_EditProfile_Gender);
        AccountTest.tick(R.id.checkbox_DialogLooking_Other);
        ((EditText) edit.findViewById(R.id.ed_EditProfile_AboutUs)).setText("New about");
        click(edit, R.id.image_EditProfile_Save);

        // After the save, the stored list holds only the new picture: splitting on commas gives
        // one entry, and the old image is gone.
        waitFor(edit::isFinishing);
        assertEquals("New about", AppGlobal.getStringPreference(context, "user_about"));
        assertEquals("Other", AppGlobal.getStringPreference(context, "user_gender"));
        String images = AppGlobal.getStringPreference(context, "user_image");
        assertFalse(images.contains(oldImage));
        assertEquals(1, images.split(",").length);
        assertEquals("Paris", AppGlobal.getStringPreference(context, "user_city"));
        assertEquals("France", AppGlobal.getStringPreference(context, "user_country"));
        assertEquals("1", AppGlobal.getStringPreference(context, "user_device_type"));

        // A second edit replaces photo one; the stored list changes entirely and still holds a
        // single image.
        EditProfileActivity replace = Robolectric.setupActivity(EditProfileActivity.class);
        click(replace, R.id.image_EditProfile_One);
        new AccountTest().pickFromGallery(replace, new byte[]{6, 6, 6});
        click(replace, R.id.image_EditProfile_Save);
        waitFor(replace::isFinishing);
        String replaced = AppGlobal.getStringPreference(context, "user_image");
        assertFalse(replaced.contains(images));
        assertEquals(1, replaced.split(",").length);

        // Picking a photo and deleting it before saving leaves no image, stored as an empty
        // string.
        EditProfileActivity undo = Robolectric.setupActivity(EditProfileActivity.class);
        click(undo, R.id.image_EditProfile_One);
        new AccountTest().pickFromGallery(undo, new byte[]{4, 4, 4, 4});
        click(undo, R.id.image_EditProfile_Delete_One);
        click(undo, R.id.image_EditProfile_Save);
        waitFor(undo::isFinishing);
        assertEquals("", AppGlobal.getStringPreference(context, "user_image"));
    }

    @Test
    public void searchShowsMatchingNamesAndOpensProfile() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Search);
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = main.findViewById(R.id.ed_Search);
        // Typing "b" lists Bob first, with his distance shown as "1 mile away".
        search.setText("b");
        RecyclerView results = list(main.getWindow().getDecorView(), R.id.recyclerView_Search);
        assertEquals("@Bob", ((TextView) row(results, 0).findViewById(R.id.tv_ItemListSearch_title)).getText().toString());
        assertEquals("1 mile away", ((TextView) row(results, 0).findViewById(R.id.tv_ItemListSearch_Away)).getText().toString());

        // Narrowing to "car" leaves only Carl; the wait re-reads row 0 because the list updates
        // asynchronously.
        search.setText("car");
        waitFor(() -> "@Carl".equals(((TextView) row(results, 0).findViewById(R.id.tv_ItemListSearch_title)).getText().toString()));
        assertEquals(1, results.getAdapter().getItemCount());
        // Tapping the row opens Carl's profile.
        row(results, 0).findViewById(R.id.linear_ItemSearch_Main).performClick();
        assertEquals(carl.get("user_id"), started(main, ProfileActivity.class.getName()).getStringExtra("userId"));
    }

    @Test
    public void searchLoadsMoreOnScrollAndRefreshes() throws Exception {
        // Eleven matching names give one page of ten and then one more on scroll.
        for (int i = 0; i < 11; i++) {
            register("Max" + i, "Male", "Female", "1985-01-01", "48.85", "2.35");
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Search);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.ed_Search)).setText("max");
        RecyclerView results = list(main.getWindow().getDecorView(), R.id.recyclerView_Search);
        waitFor(() -> results.getAdapter().getItemCount() >= 10);
        results.scrollToPosition(9);
        waitFor(() -> results.getAdapter().getItemCount() == 11);

        SwipeRefreshLayout layout = main.findViewById(R.id.refreshLayout_Search);
        // The layout is marked refreshing first so the wait below can see the reload end when the
        // screen clears that state.
        layout.setRefreshing(true);
        refresh(layout);
        waitFor(() -> !layout.isRefreshing());
        // settle lets any late page arrive before checking that the refresh kept only the first
        // ten rows.
        settle();
        assertEquals(10, results.getAdapter().getItemCount());
    }

    @Test
    public void myMatchesListsMutualLikesAndOpensChat() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Menu);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.linear_Settings_Matches);
        // The matches screen opens empty, since nobody has liked Ann yet.
        settle();
        RecyclerView matches = main.findViewById(R.id.recyclerView_MyMatches);
        assertEquals(0, matches.getAdapter().getItemCount());

        // Mutual likes are made on the server; reopening the screen through the menu reloads the
        // list, which now holds Bob.
        post("matches/like_status", bob.get("user_auth"), "user_id", bob.get("user_id"), "opp_user_id", ann.get("user_id"), "status", "2");
        post("matches/like_status", ann.get("user_auth"), "user_id", ann.get("user_id"), "opp_user_id", bob.get("user_id"), "status", "2");
        click(main, R.id.tv_Main_Menu);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.linear_Settings_Matches);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mutual = list(main.getWindow().getDecorView(), R.id.recyclerView_MyMatches);
        row(mutual, 0).findViewById(R.id.linear_ItemSearch_Main).performClick();
        Intent chat = started(main, ChatMatchesActivity.class.getName());
        assertEquals(bob.get("user_id"), ((MatchListResponse.ResultDatum) chat.getSerializableExtra("allData")).getUserId());
    }
}
