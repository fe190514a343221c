/*
 * Exercises the app's messaging end to end with Robolectric against the REST server behind
 * AppTestCase. Before each test, seed registers Ann and Bob and signs in as Ann, so the app acts
 * as Ann while Bob acts only through direct API calls. Tests then drive the conversation list, the
 * chat screens, the media pickers, push handling and notifications. Helpers build the conversation
 * extra the chat screens read, read each screen's private listChat field to see what it shows, and
 * run whichever service a screen started by calling onHandleIntent directly, because Robolectric
 * does not run started services by itself.
 */
package com.brimebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimebex.activity.ChatActivity;
import com.brimebex.activity.ChatMatchesActivity;
import com.brimebex.activity.ImageViewerActivity;
import com.brimebex.activity.NotificationChatActivity;
import com.brimebex.fcm.GCMIntentService;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.brimebex.intenalDatabase.SendMessageService;
import com.brimebex.model.ChatModel;
import com.brimebex.model.ConversationModel;
import com.brimebex.webservice.RestClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mlsdev.rximagepicker.HiddenActivity;

import net.alhazmy13.mediapicker.Video.VideoActivity;

import okhttp3.MultipartBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MessagingTest extends AppTestCase {

    /**
     * Maps returned by register; the helpers read the "user_id", "user_auth", "user_thumb" and
     * "user_image" keys, so seed must run before any helper.
     */
    Map<String, String> ann, bob;

    @Before
    public void seed() throws Exception {
        ann = register("Ann", "Female", "Male", "1990-01-05", "48.85", "2.35");
        bob = register("Bob", "Male", "Female", "1988-03-01", "48.86", "2.35");
        // Only Ann is signed in on the device; every message from Bob goes through bobSends
        // instead.
        signIn(ann);
    }

    /** Bob sends Ann a text; returns the message id. */
    String bobSends(String text) throws Exception {
        // Builds the form the send_message endpoint takes; message_type "1" is the text type,
        // while the media tests below see "2" for an image and "3" for a video.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sender_id", bob.get("user_id")).addFormDataPart("receiver_id", ann.get("user_id"))
                .addFormDataPart("message_type", "1").addFormDataPart("message_content", text).build();
        // The id sits in the result_data map; the casts throw if the response has a different
        // shape.
        return (String) ((Map<?, ?>) send("message/send_message", bob.get("user_auth"), body).get("result_data")).get("message_id");
    }

    /**
     * Builds the conversation as Ann's list would hand it over: Ann is the user and Bob the
     * opposite user, with his name and pictures.
     */
    ConversationModel.ResultDatum conversationWithBob() {
        ConversationModel.ResultDatum conversation = new ConversationModel.ResultDatum();
        conversation.setUserId(ann.get("user_id"));
        conversation.setOppUserid(bob.get("user_id"));
        conversation.setUserName("Bob");
        conversation.setUserThumb(bob.get("user_thumb"));
        conversation.setUserImage(bob.get("user_image"));
        return conversation;
    }

    ChatActivity openChat() {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("userData", conversationWithBob());
        // setup runs the full create, start and resume sequence, so the chat starts its first page
        // load right away.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static List<ChatModel.ResultDatum> shown(Activity chat) {
        // Works on any activity with a listChat field (ChatActivity, ChatMatchesActivity and
        // NotificationChatActivity here). This gives the messages in list order without going
        // through the views.
        return (List<ChatModel.ResultDatum>) ReflectionHelpers.getField(chat, "listChat");
    }

    /** Runs the service that the screen started, as Android would. */
    Service runStartedService(Class<? extends Service> type) {
        // Pops the next service intent the app started, so each call consumes one start, in order.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails if the app started some other service first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Service service = Robolectric.buildService(type, intent).create().get();
        // onHandleIntent is protected, hence the reflective call; it runs synchronously, so its
        // work is done when this returns.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return service;
    }

    @Test
    public void conversationsShowLastMessageAndOpenChat() throws Exception {
        // The message must exist on the server before the main screen loads its conversations.
        bobSends("Hi Ann");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Messages);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView_Message_New);
        // Exactly one conversation is expected, the one with Bob.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A second idle lets the RecyclerView bind the row; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("@Bob", ((TextView) row.findViewById(R.id.tv_ItemListMessage_title)).getText().toString());
        assertEquals("Hi Ann", ((TextView) row.findViewById(R.id.tv_ItemListMessage_Msg)).getText().toString());
        // The last message was received by Ann rather than sent, so the row's status icon stays
        // hidden.
        assertEquals(View.GONE, row.findViewById(R.id.image_ItemListMessage_StatusMsg).getVisibility());
        // The conversation list is also written to the local database.
        assertEquals(1, new DatabaseHelper(context).getAllConversation().size());

        // Tapping the row should start ChatActivity with the conversation as its "userData" extra.
        row.findViewById(R.id.linear_ItemListMessage_Main).performClick();
        ConversationModel.ResultDatum opened = (ConversationModel.ResultDatum) started(main, ChatActivity.class.getName()).getSerializableExtra("userData");
        assertEquals(bob.get("user_id"), opened.getOppUserid());
    }

    /** Pulls the chat down for older messages and waits until the spinner stops. */
    void pull(SwipeRefreshLayout layout) {
        // The spinner is switched on first so the wait below has something to wait out; otherwise
        // isRefreshing could already be false and the wait would return at once.
        layout.setRefreshing(true);
        refresh(layout);
        waitFor(() -> !layout.isRefreshing());
    }

    @Test
    public void chatShowsPagesOfMessagesOnceEachInOrder() throws Exception {
        // Fifteen messages make one full page of ten plus a second page of five.
        for (int i = 1; i <= 15; i++) {
            bobSends("m" + i);
        }
        ChatActivity chat = openChat();
        // The first page holds the ten newest, newest first, so m15 is at index 0.
        waitFor(() -> shown(chat) != null && shown(chat).size() == 10);
        assertEquals("m15", shown(chat).get(0).getMessageContent());
        assertEquals("receive", shown(chat).get(0).getType());

        SwipeRefreshLayout refresh = chat.findViewById(R.id.refreshLayout_ChatModule);
        // Port 1 on localhost is expected to refuse the connection, so this pull fails; the assert
        // below checks that a failed load leaves the ten shown messages unchanged.
        System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:1/v1/");
        pull(refresh);
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.baseUrl());
        assertEquals(10, shown(chat).size());
        // With the server restored, this pull adds the five older messages.
        pull(refresh);
        List<String> texts = new ArrayList<>();
        for (ChatModel.ResultDatum message : shown(chat)) {
            texts.add(message.getMessageContent());
        }
        // Expected order m15 down to m1: each message once, newest first, with nothing duplicated
        // by the failed pull.
        List<String> expected = new ArrayList<>();
        for (int i = 15; i >= 1; i--) {
            expected.add("m" + i);
        }
        assertEquals(expected, texts);
    }

    @Test
    public void keyboardBeforeTheCachedPageLoadsDoesNotCrash() {
        // An executor that drops every task means no AsyncTask runs, so the cached page never
        // loads.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Intent intent = new Intent(context, ChatActivity.class).putExtra("userData", conversationWithBob());
        // Only create is called, leaving the activity in the state it is in before its data
        // arrives.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).create().get();
        // Gives the window a size so the layout listener has real bounds to measure; the test
        // passes if the listener call below throws nothing.
        chat.getWindow().getDecorView().layout(0, 0, 320, 1000);
        ((android.view.ViewTreeObserver.OnGlobalLayoutListener) ReflectionHelpers.getField(chat, "keyboardLayoutListener")).onGlobalLayout();
    }

    @Test
    public void sendTextWithEmojiRefusesBlank() throws Exception {
        ChatActivity chat = openChat();
        settle();
        TextView input = chat.findViewById(R.id.ed_Message_Msg);
        // Text of only spaces must not be sent, so nothing appears in the list.
        input.setText("   ");
        click(chat, R.id.image_Message_Send);
        assertTrue(shown(chat).isEmpty());

        // Opening the emoji panel swaps the button's icon to the keyboard drawable.
        click(chat, R.id.image_Message_Emoji);
        assertEquals(R.drawable.icon_keyboard, shadowOf(((android.widget.ImageView) chat.findViewById(R.id.image_Message_Emoji)).getDrawable()).getCreatedFromResId());
        // The escape pair is one emoji character above the Basic Multilingual Plane, written as a
        // UTF-16 surrogate pair.
        input.setText("Hello \uD83D\uDE00");
        click(chat, R.id.image_Message_Send);
        // The message appears at once as "send", before SendMessageService has run.
        assertEquals("send", shown(chat).get(0).getType());
        runStartedService(SendMessageService.class);
        // Each chat pair has its own local table, named chat_<Ann's id>_<Bob's id>.
        String table = "chat_" + ann.get("user_id") + "_" + bob.get("user_id");
        waitFor(() -> new DatabaseHelper(context).getAllChatList(table, "1").size() == 1);

        // Read from Bob's side: the first page lists the newest message first.
        Map<?, ?> page = post("message/getMessageList", bob.get("user_auth"), "user_id", bob.get("user_id"), "opp_userid", ann.get("user_id"), "start", "0");
        Map<?, ?> received = (Map<?, ?>) ((List<?>) page.get("result_data")).get(0);
        // The server holds the emoji as escaped text, and decodeEmoji turns that back into the
        // original character.
        assertEquals("Hello \\ud83d\\ude00", received.get("message_content"));
        assertEquals("Hello \uD83D\uDE00", com.brimebex.constants.AppGlobal.decodeEmoji((String) received.get("message_content")));
    }

    @Test
    public void sendImageAndVideoAndOpenThem() throws Exception {
        ChatActivity chat = openChat();
        settle();
        click(chat, R.id.image_Message_Camera);
        // Picks three bytes from the gallery through AccountTest's helper; the new message is an
        // image, type "2".
        new AccountTest().pickFromGallery(chat, new byte[]{9, 9, 9});
        assertEquals("2", shown(chat).get(0).getMessageTypes());
        runStartedService(SendMessageService.class);

        // A real file for the camera photo; CameraStore hands its path to anyone who queries the
        // media store.
        java.io.File photo = new java.io.File(context.getCacheDir(), "camera.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{8, 8});
        CameraStore.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(CameraStore.class, "media");
        click(chat, R.id.image_Message_Camera);
        // The dialog's negative button leads to the camera capture, as the next steps show.
        press(DialogInterface.BUTTON_NEGATIVE);
        // HiddenActivity is the picker library's screen that launches the capture intent.
        HiddenActivity camera = Robolectric.buildActivity(HiddenActivity.class, started(chat, HiddenActivity.class.getName())).setup().get();
        Intent capture = started(camera, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture returns no data intent, so the photo's path has to come from the media store
        // entry, which is CameraStore's file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(photo.getAbsolutePath(), shown(chat).get(0).getMediaUrl());
        runStartedService(SendMessageService.class);

        click(chat, R.id.image_Message_Video);
        Intent pickerIntent = started(chat, VideoActivity.class.getName());
        VideoActivity picker = Robolectric.buildActivity(VideoActivity.class, pickerIntent).setup().get();
        // The video picker asks for a video through a chooser; the reply is a content Uri whose
        // stream holds four bytes.
        Intent chooser = started(picker, Intent.ACTION_CHOOSER);
        Uri video = Uri.parse("content://media/video/1");
        shadowOf(context.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        // The picker's own result lists the local paths it produced under "EXTRA_VIDEO_PATH".
        Intent result = shadowOf(picker).getResultIntent();
        String path = ((List<?>) result.getSerializableExtra("EXTRA_VIDEO_PATH")).get(0).toString();
        // Size, duration and one frame are registered for that path so a thumbnail can be made;
        // the assert below expects a .mp4.jpeg thumbnail file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals("3", shown(chat).get(0).getMessageTypes());
        assertTrue(shown(chat).get(0).getMediaThumb().endsWith(".mp4.jpeg"));
        runStartedService(SendMessageService.class);
        // Image, camera photo and video have all reached the server.
        waitFor(() -> countMessages() == 3);

        chat.onPlayVideo(0, "3");
        Intent player = started(chat, Intent.ACTION_VIEW);
        assertEquals("video/*", player.getType());
        // Position 2 is the gallery image, which opens ImageViewerActivity with its path.
        chat.onPlayVideo(2, "2");
        assertNotNull(started(chat, ImageViewerActivity.class.getName()).getStringExtra("imagePath"));

        ((TextView) chat.findViewById(R.id.ed_Message_Msg)).setText("After the video");
        click(chat, R.id.image_Message_Send);
        // The text sent after the video must carry an empty filePath, so no media path is left
        // over from the previous send.
        assertEquals("", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("filePath"));

        // A video with no registered frames yields no thumbnail, so the message's thumb is an
        // empty string.
        java.io.File noFrames = new java.io.File(context.getCacheDir(), "no_frames.mp4");
        java.nio.file.Files.write(noFrames.toPath(), new byte[]{0});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(noFrames.getAbsolutePath());
        shadowOf(chat).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_VIDEO_PATH", paths));
        assertEquals("", shown(chat).get(0).getMediaThumb());
    }

    /** The device's media store, as far as the camera needs it: a new entry and its file path. */
    public static class CameraStore extends android.content.ContentProvider {
        /**
         * Set before the provider is registered; every query returns this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with the DATA column set to path, whatever the Uri or selection.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Each insert yields the same entry, the given Uri plus "/1".
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Counts the messages on the first page of Bob's side of the chat. Exceptions become
     * AssertionError so the lambdas given to waitFor can call this.
     */
    int countMessages() {
        try {
            Map<?, ?> page = post("message/getMessageList", bob.get("user_auth"), "user_id", bob.get("user_id"), "opp_userid", ann.get("user_id"), "start", "0");
            return ((List<?>) page.get("result_data")).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportChatPartner() {
        ChatActivity chat = openChat();
        settle();
        click(chat, R.id.image_Message_MoreOptions);
        // The report option lives in the dialog the more-options button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_DialogProfileMore_ReportUser).performClick();
        waitForToast("User reported");
        // Each entry in server.reports is an array whose element 1 holds the reported user's id.
        assertEquals(bob.get("user_id"), server.reports.get(0)[1]);
    }

    /**
     * A GCM push as the app's receiver gets it: a new-message type, the message id, the sender and
     * the text shown in notifications.
     */
    Intent push(String messageId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_types", "new_message").putExtra("message_id", messageId)
                .putExtra("sender_id", bob.get("user_id")).putExtra("full_message", "Bob: Are you there?");
    }

    @Test
    public void pushReachesOpenChat() throws Exception {
        ChatActivity chat = openChat();
        settle();
        String id = bobSends("Are you there?");
        // The broadcast reaches the receiver, which starts GCMIntentService; runStartedService
        // then runs it.
        context.sendBroadcast(push(id));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(GCMIntentService.class);
        RecyclerView list = chat.findViewById(R.id.recyclerView_Message);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The open chat with Bob shows the pushed message.
        assertEquals("Are you there?", shown(chat).get(0).getMessageContent());
    }

    @Test
    public void matchChatShowsMessagesAndSends() throws Exception {
        bobSends("Hi Ann");
        // Round-tripping Bob's map through Gson fills the match model wherever its JSON names
        // match the map's keys.
        com.brimebex.model.MatchListResponse.ResultDatum match = new com.google.gson.Gson().fromJson(
                new com.google.gson.Gson().toJson(bob), com.brimebex.model.MatchListResponse.ResultDatum.class);
        ChatMatchesActivity chat = Robolectric.buildActivity(ChatMatchesActivity.class, new Intent(context, ChatMatchesActivity.class).putExtra("allData", match)).setup().get();
        // The chat shows the one message Bob sent before it opened.
        waitFor(() -> shown(chat) != null && shown(chat).size() == 1);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_Chat_UserName)).getText().toString());
        ((TextView) chat.findViewById(R.id.ed_Message_Msg)).setText("Hi Bob");
        click(chat, R.id.image_Message_Send);
        runStartedService(SendMessageService.class);
        // The server now holds Bob's message and Ann's reply.
        waitFor(() -> countMessages() == 2);
    }

    @Test
    public void pushReachesMessagesTab() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.tv_Main_Messages);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView_Message_New);
        context.sendBroadcast(push(bobSends("Are you there?")));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(GCMIntentService.class);
        // The open Messages tab picks up the push and shows the new conversation.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void pushWithNoChatOpenNotifiesAndOpensNotificationChat() throws Exception {
        String id = bobSends("Are you there?");
        context.sendBroadcast(push(id));
        shadowOf(Looper.getMainLooper()).idle();
        // No chat with Bob is open, so the service is expected to post a notification instead.
        Service service = runStartedService(GCMIntentService.class);

        NotificationManager manager = (NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The pending intent may hold a stack of intents; the last one is the screen that opens.
        Intent open = intents[intents.length - 1];
        assertEquals(NotificationChatActivity.class.getName(), open.getComponent().getClassName());
        // The notification screen is told whose chat to show through "toUserId".
        assertEquals(bob.get("user_id"), open.getStringExtra("toUserId"));

        ActivityController<NotificationChatActivity> controller = Robolectric.buildActivity(NotificationChatActivity.class, open).setup();
        NotificationChatActivity chat = controller.get();
        TextView name = chat.findViewById(R.id.tv_Chat_UserName);
        // The name is loaded in the background, so the test waits for it before checking the list.
        waitFor(() -> "Bob".equals(name.getText().toString()));
        assertEquals("Are you there?", shown(chat).get(0).getMessageContent());

        // Recreating the screen, as on rotation, must not start another activity.
        controller.recreate();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
