/*
 * Shows a one-to-one chat with the user passed in the "allData" extra, keeping messages in a local
 * table named from both user ids. doGetMessages pulls a block of messages from the server at a
 * numeric offset and inserts it into that table. getChatData then reads a page back off the main
 * thread into listChat, which backs a bottom-up RecyclerView with the newest message at index 0.
 * Sending adds a local row at the top of listChat and hands the upload to SendMessageService. A
 * broadcast carrying a message id makes doGetMessageDetails fetch that message and put it at the
 * top; media from the camera, gallery or video picker is staged in finalFile until the next send
 * reads it.
 */
package com.brimebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.R;
import com.brimebex.adapter.ChatAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.brimebex.intenalDatabase.SendMessageService;
import com.brimebex.model.ChatModel;
import com.brimebex.model.MatchListResponse;
import com.brimebex.model.ReportUserResponse;
import com.brimebex.model.SendMsgModel;
import com.brimebex.webservice.RestClientToken;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter calls back into onPlayVideo with a position in listChat, so positions it reports
 * must index the same list this activity owns.
 */
public class ChatMatchesActivity extends BaseSecondActivity implements ChatAdapter.OnPlayVideoMessage {

    /**
     * Points at the live instance from onCreate until onDestroy sets it back to null, so code
     * outside this class can reach the open chat screen through it only while one exists.
     */
    public static Activity activityChatMatches = null;

    private ViewGroup rootView;
    private ImageView imBack;
    private RecyclerView rvMessage;
    private ChatAdapter adapter;
    private EmojiEditText edMsg;
    private ImageView imEmoji;
    private ImageView imCamera;
    private ImageView imSend;
    private ImageView imVideo;
    private EmojiPopup emojiPopup;
    /**
     * Newest message first. It is replaced or appended to in getChatData, and rows are prepended
     * at index 0 by doSendMessages and doGetMessageDetails.
     */
    private ArrayList<ChatModel.ResultDatum> listChat;
    /**
     * Media waiting for the next send: set by takeAPick, gallery and onActivityResult, read by
     * doSendMessages, and set back to null once a send has gone to the service.
     */
    private File finalFile = null;
    private MyWalletReceiver receiver;
    /**
     * Required. onCreate and init call methods on it without a null check, so the screen cannot
     * open without the "allData" extra.
     */
    MatchListResponse.ResultDatum listConversationObject = null;
    String tableName = "";
    /**
     * Page number given to getChatData. It starts at 1 and goes up by one each time a
     * pull-to-refresh fetch at a non-zero offset returns messages.
     */
    int page = 1;
    SwipeRefreshLayout refreshLayout;
    TextView tvUserName;
    ImageView imOptoins;
    /**
     * Last non-zero server offset that returned messages. It stays 0 until the first successful
     * pull, so the first pull asks for offset 10.
     */
    int counter = 0;
    ImageView imDP;

    /**
     * Builds a folder under external storage, for example <external>/Android/data/<package>/Files.
     * getOutputMediaFile creates it on demand and storeImage writes video thumbnails into it.
     */
    public static String getThumbnailPath(Context mContext) {
        return Environment.getExternalStorageDirectory().toString() + "/Android/data/" + mContext.getPackageName() + "/Files";
    }


    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered here. Clearing the static reference
        // keeps a destroyed screen from being reached through it.
        super.onDestroy();
        unregisterReceiver(receiver);
        activityChatMatches = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        activityChatMatches = this;
        // The receiver is registered before any fetch starts, so a message-id broadcast that
        // arrives while the screen is loading still reaches doGetMessageDetails.
        IntentFilter filter = new IntentFilter(MyWalletReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyWalletReceiver();
        registerReceiver(receiver, filter);
        Intent intent = getIntent();
        if (intent != null) {
            listConversationObject = (MatchListResponse.ResultDatum) intent.getSerializableExtra("allData");
        }

        // Local chat table is named after the current user id and the other user's id
        String[] st = (AppGlobal.getStringPreference(ChatMatchesActivity.this, "user_id") + "-" + listConversationObject.getUserId()).split("-");
        // For example, user_id "12" and other id "34" give "12-34", which splits into ["12","34"]
        // and becomes "12_34", so the table is "chat_12_34". Only the first and last pieces are
        // used: ids "a-b" and "34" give "a_34".
        String stOne = st[0] + "_" + st[st.length - 1];
        tableName = "chat_" + stOne;

        // The table must exist before init() runs, because init starts getChatData, which reads
        // from it.
        DatabaseHelper db = new DatabaseHelper(ChatMatchesActivity.this);
        if (!db.isTableExists(tableName, true)) {
            db.createNewTable(tableName);
        }
        db.close();

        init();
        setClickEvent();
        // Built after init() because rootView and edMsg are only assigned there.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(edMsg);
    }

    private void init() {
        rootView = findViewById(R.id.linear_Main_snackBar);
        imBack = findViewById(R.id.image_Message_Back);
        rvMessage = findViewById(R.id.recyclerView_Message);
        // With reverseLayout true, index 0 of listChat is drawn at the bottom, which is why new
        // messages are inserted at 0 and scrollToPosition(0) shows the newest.
        rvMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        // Any touch on the list hides the keyboard and puts back the emoji icon. Returning false
        // lets the RecyclerView still handle the touch, so scrolling keeps working.
        rvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                imEmoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_emoji));
                return false;
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout_ChatModule);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner state does more than show progress: getChatData reads isRefreshing()
                // to decide whether to append the next page to listChat instead of replacing it.
                refreshLayout.setRefreshing(true);
                // The server offset grows by 10 per pull: 10, 20, 30... The first fetch uses 0. The
                // offset is kept once the server has answered with messages.
                doGetMessages(counter + 10);
            }
        });
        edMsg = findViewById(R.id.ed_Message_Msg);
        // Watches layout changes so that keyboardLayoutListener can scroll to the newest message
        // when the keyboard opens.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        imSend = findViewById(R.id.image_Message_Send);
        imEmoji = findViewById(R.id.image_Message_Emoji);
        imCamera = findViewById(R.id.image_Message_Camera);
        imVideo = findViewById(R.id.image_Message_Video);
        tvUserName = findViewById(R.id.tv_Chat_UserName);
        tvUserName.setText(listConversationObject.getUserName());
        imOptoins = findViewById(R.id.image_Message_MoreOptions);
        imDP = findViewById(R.id.image_Chat_DP);
        // A thumb list such as "a.jpg,b.jpg," loses its trailing comma and splits into
        // ["a.jpg","b.jpg"]. Only the first entry of the thumb and image lists is shown. The image
        // string is trimmed the same way on its own, so the two lists may differ in length.
        if (listConversationObject.getUserThumb().contains(",")) {
            String thumbString = listConversationObject.getUserThumb();
            if (thumbString.endsWith(",")) {
                int length = listConversationObject.getUserThumb().length();
                thumbString = listConversationObject.getUserThumb().substring(0, length - 1);
            }
            String[] thumb = thumbString.split(",");
            String imageString = listConversationObject.getUserImage();
            if (imageString.endsWith(",")) {
                int length1 = listConversationObject.getUserImage().length();
                imageString = listConversationObject.getUserImage().substring(0, length1 - 1);
            }
            String[] images = imageString.split(",");
            AppGlobal.setImage(ChatMatchesActivity.this, imDP, thumb[0], images[0]);
        } else {
            AppGlobal.setImage(ChatMatchesActivity.this, imDP, listConversationObject.getUserThumb(), listConversationObject.getUserImage());
        }
        // Shows the cached page 1 at once, then asks the server for offset 0. If the server
        // returns rows, they are stored and getChatData runs again to redraw.
        getChatData(page + "");
        doGetMessages(counter);
    }


    /**
     * Reads one page of rows from the local table in doInBackground, then updates the list on the
     * main thread in onPostExecute. If a refresh is not in progress, the adapter is dropped and
     * the list rebuilt from this page only. During a refresh the rows are appended and the
     * existing adapter is notified. If the rebuilt list is empty, no adapter is attached, so the
     * view keeps whatever adapter it had before.
     */
    public void getChatData(final String pages) {
        new AsyncTask<String, String, ArrayList<ChatModel.ResultDatum>>(){
            @Override
            protected ArrayList<ChatModel.ResultDatum> doInBackground(String... strings) {
                DatabaseHelper db = new DatabaseHelper(ChatMatchesActivity.this);
                ArrayList<ChatModel.ResultDatum> rows = db.getAllChatList(tableName, pages);
                db.close();
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatModel.ResultDatum> rows) {
                super.onPostExecute(rows);
                if (!refreshLayout.isRefreshing()) {
                    adapter = null;
                    listChat = new ArrayList<>();
                }
                listChat.addAll(rows);
                // The spinner is turned off only after the append/replace decision above has read
                // it, so this order must stay.
                refreshLayout.setRefreshing(false);
                if (listChat.size() > 0) {
                    if (adapter == null) {
                        adapter = new ChatAdapter(ChatMatchesActivity.this, listChat, ChatMatchesActivity.this);
                        rvMessage.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();

    }

    /**
     * The count argument is the server offset. A response with messages stores every row, and for
     * a non-zero offset it also advances page and counter before redrawing. An empty result, a
     * failure or a missing body only stops the spinner, so counter is unchanged and the next pull
     * asks for the same offset again. For example, the first pull sends 10; if rows come back,
     * page becomes 2, counter 10, and page "2" is appended.
     */
    public void doGetMessages(final int count) {
        if (AppGlobal.isNetwork(ChatMatchesActivity.this)) {
            String userId = AppGlobal.getStringPreference(ChatMatchesActivity.this, "user_id");
            String toUserId = listConversationObject.getUserId();
            new RestClientToken(this).getInstance().get().getUserMessageSpeUser(userId, toUserId, "" + count).enqueue(new Callback<ChatModel>() {
                @Override
                public void onResponse(Call<ChatModel> call, Response<ChatModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {

                                if (response.body().getResultData().size() > 0) {
                                    DatabaseHelper db = new DatabaseHelper(ChatMatchesActivity.this);
                                    // The table is checked again here, so inserts still work if it
                                    // was dropped after onCreate.
                                    if (!db.isTableExists(tableName, true)) {
                                        db.createNewTable(tableName);
                                    }
                                    for (int i = 0; i < response.body().getResultData().size(); i++) {
                                        db.insertChatRecord(response.body().getResultData().get(i), tableName);
                                    }
                                    db.close();
                                    if (count != 0) {
                                        page = page + 1;
                                        counter = count;
                                    }
                                    getChatData(page + "");
                                } else {
                                    refreshLayout.setRefreshing(false);
                                }
                            } else if (response.body().getResponseCode() == 3) {
                                refreshLayout.setRefreshing(false);
                                AppGlobal.logoutApp(ChatMatchesActivity.this);

                            } else {
                                refreshLayout.setRefreshing(false);
                                Toast.makeText(ChatMatchesActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ChatModel> call, Throwable t) {
                    try {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    private void setClickEvent() {
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is not sent. Text messages go out trimmed as type "1".
                if (!edMsg.getText().toString().trim().equalsIgnoreCase("")) {
                    doSendMessages("1", edMsg.getText().toString().trim());
                }
            }
        });

        imEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen before toggle(): if the popup is showing it is about to
                // close, so the emoji icon returns; otherwise the keyboard icon marks that the
                // popup is opening.
                if (emojiPopup.isShowing()) {
                    imEmoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_emoji));
                } else {
                    imEmoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_keyboard));
                }
                emojiPopup.toggle();
            }
        });
        imCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogForSelectCamera();
            }
        });
        imVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker reports back through onActivityResult with VIDEO_PICKER_REQUEST_CODE,
                // where each chosen path becomes its own video message.
                new VideoPicker.Builder(ChatMatchesActivity.this)
                        .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                        .directory(VideoPicker.Directory.DEFAULT)
                        .extension(VideoPicker.Extension.MP4)
                        .enableDebuggingMode(true)
                        .build();
            }
        });

        imOptoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProfileMore();
            }
        });

    }

    /**
     * Opens a full-width, centred, transparent-backed dialog with one action. Tapping "report
     * user" starts the request and closes the dialog without waiting for the reply.
     */
    private void dialogProfileMore() {

        final Dialog dialog = new Dialog(ChatMatchesActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        View vi = getLayoutInflater().inflate(R.layout.dialog_profile_more, null, false);
        dialog.setContentView(vi);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
        TextView tvReportUser = dialog.findViewById(R.id.tv_DialogProfileMore_ReportUser);
        tvReportUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReportUser();
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Sends a report against the other user. Any reply with a body, success or not, shows the
     * server's message, except response code 3, which logs the app out.
     */
    public void doReportUser() {
        if (AppGlobal.isNetwork(ChatMatchesActivity.this)) {
            String userId = AppGlobal.getStringPreference(ChatMatchesActivity.this, "user_id");
            String toUserId = listConversationObject.getUserId();
            new RestClientToken(this).getInstance().get().reportUser(userId, toUserId).enqueue(new Callback<ReportUserResponse>() {
                @Override
                public void onResponse(Call<ReportUserResponse> call, Response<ReportUserResponse> response) {
                    AppGlobal.hideProgressDialog(ChatMatchesActivity.this);
                    try {
                        if (response.body() != null) {
                            if (response.body().getResponseCode() == 3) {
                                AppGlobal.logoutApp(ChatMatchesActivity.this);

                            } else {
                                Toast.makeText(ChatMatchesActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ReportUserResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(ChatMatchesActivity.this);
                        Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class, so onReceive can call this activity's doGetMessageDetails. It expects the
     * message id in the "msgId" extra. Any exception, including one from a missing extra, is
     * caught and printed.
     */
    public class MyWalletReceiver extends BroadcastReceiver {

        /**
         * Must match the action of the broadcast sender exactly, because onCreate filters on this
         * action plus the default category.
         */
        public static final String PROCESS_RESPONSE = "com.brimebex.activity.ChatMatchesActivity.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                doGetMessageDetails(intent.getStringExtra("msgId"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPlayVideo(int position, String type) {
        try {
            if (type.equalsIgnoreCase("3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(listChat.get(position).getMediaUrl()), "video/*");
                startActivity(intent);
            } else {
                Intent intent = new Intent(ChatMatchesActivity.this, ImageViewerActivity.class);
                intent.putExtra("imagePath", listChat.get(position).getMediaUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("FCUK", "Error : " + e.toString());
        }
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera. Each closes
     * the dialog before starting its picker.
     */
    private void dialogForSelectCamera() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatMatchesActivity.this);
        alertDialog.setTitle("FCUK");
        alertDialog.setMessage("Please select any one");
        alertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                gallery();
            }
        });
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                takeAPick();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }


    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_VIDEO_PATH");
            for (int i = 0; i < mPaths.size(); i++) {
                finalFile = new File(mPaths.get(i));
                doSendMessages("3", "");
            }
        }
    }


    /**
     * Estimates the keyboard height as root height minus status bar, navigation bar and the
     * visible frame. For example, with root 2000, status 60 and navigation 120, a visible frame of
     * 1820 gives 0. A keyboard of 800 px shrinks the frame to 1020 and gives 800, which scrolls to
     * the newest message.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            int heightDiff;
            int statusHeight = 0;
            int navigationHeight = 0;

            // If the system dimension is missing, the lookup returns 0 and that bar counts as zero
            // height.
            int resourceNavigationId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceNavigationId > 0) {
                navigationHeight = getResources().getDimensionPixelSize(resourceNavigationId);
            }

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            }

            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            heightDiff = rootView.getRootView().getHeight() - (statusHeight + navigationHeight + r.height());

            // A positive difference means the soft keyboard is shown
            if (heightDiff > 0) {
                if (listChat != null && listChat.size() > 0) {
                    rvMessage.scrollToPosition(0);
                }
            }
        }
    };

    private MultipartBody.Part prepareFilePart(String partName, File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private RequestBody getRePart(String st) {
        return RequestBody.create(MediaType.parse("text/plain"), st);
    }


    /**
     * Adds a local row of type "send", stamped with the current time, at the top of listChat, then
     * starts SendMessageService with the receiver, type, text, table name and file path. Type "1"
     * stores the text, "2" the image path, and "3" the video path plus a thumbnail saved to disk.
     * Without a network nothing is added and finalFile keeps its value. For example, a gallery
     * pick sends type "2" with empty text and the temp file's absolute path as filePath.
     */
    public void doSendMessages(final String type, String msg) {
        if (AppGlobal.isNetwork(ChatMatchesActivity.this)) {
            String userId = AppGlobal.getStringPreference(ChatMatchesActivity.this, "user_id");
            String toUserId = listConversationObject.getUserId();
            List<MultipartBody.Part> parts = new ArrayList<>();
            if (finalFile != null) {
                if (finalFile.exists()) {
                    parts.add(prepareFilePart("message_media[]", finalFile));
                }
            }
            Calendar calendar = Calendar.getInstance();
            ChatModel.ResultDatum data = new ChatModel.ResultDatum();
            data.setType("send");
            data.setMessageCreated(AppGlobal.dateToString(calendar.getTime()));
            data.setMessageTypes(type);
            if (type.equalsIgnoreCase("1")) {
                data.setMessageContent(msg);
            } else if (type.equalsIgnoreCase("2")) {
                data.setMediaUrl(finalFile.getAbsolutePath());
            } else if (type.equalsIgnoreCase("3")) {
                // The thumbnail takes the video's file name plus ".jpeg", so "clip.mp4" becomes
                // "clip.mp4.jpeg" in the thumbnail folder. It is "" when no frame could be read.
                data.setMediaThumb(storeImage(createVideoThumbNail(finalFile.getAbsolutePath()), finalFile.getName()));
                data.setMediaUrl(finalFile.getAbsolutePath());
            }

            listChat.add(0, data);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ChatAdapter(ChatMatchesActivity.this, listChat, ChatMatchesActivity.this);
                rvMessage.setAdapter(adapter);
            }
            // Clears the input on every send, so a media send also throws away any text typed but
            // not yet sent.
            edMsg.setText("");
            Intent sendMsg = new Intent(ChatMatchesActivity.this, SendMessageService.class);
            sendMsg.putExtra("toUserId", toUserId);
            sendMsg.putExtra("type", type);
            sendMsg.putExtra("msg", msg);
            sendMsg.putExtra("tableName", tableName);
            // The service always gets a "filePath" extra: the absolute path when the staged file
            // exists, otherwise "".
            if (finalFile != null) {
                if (finalFile.exists()) {
                    sendMsg.putExtra("filePath", finalFile.getAbsolutePath());
                } else {
                    sendMsg.putExtra("filePath", "");
                }

            } else {
                sendMsg.putExtra("filePath", "");
            }

            startService(sendMsg);
            // The file went with this message; the next one starts without it.
            finalFile = null;

        } else {
            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a full-screen frame from the video. ThumbnailUtils returns null when it cannot read
     * one, which storeImage turns into "".
     */
    public Bitmap createVideoThumbNail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Returns "" only when the folder cannot be made or there is no thumbnail. If writing fails,
     * the path is still returned, even though the file may be missing or incomplete.
     */
    private String storeImage(Bitmap image, String name) {
        File pictureFile = getOutputMediaFile(name);
        if (pictureFile == null || image == null) {

            return "";
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // JPEG at quality 100, so the thumbnail keeps as much detail as the format allows.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * Returns null only when the folder is missing and cannot be created. Otherwise it returns a
     * path whether or not that file already exists, so a thumbnail with the same name is
     * overwritten.
     */
    private File getOutputMediaFile(String fileName) {
        File mediaStorageDir = new File(getThumbnailPath(ChatMatchesActivity.this));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        return new File(mediaStorageDir.getPath(), fileName + ".jpeg");
    }

    /**
     * Fetches one message by id and inserts it at the top. finalFile is cleared here after a
     * successful result, as well as by each send.
     */
    public void doGetMessageDetails(String msgId) {
        if (AppGlobal.isNetwork(ChatMatchesActivity.this)) {
            String userId = AppGlobal.getStringPreference(ChatMatchesActivity.this, "user_id");
            new RestClientToken(this).getInstance().get().getMsgDetails(userId, msgId).enqueue(new Callback<SendMsgModel>() {
                @Override
                public void onResponse(Call<SendMsgModel> call, Response<SendMsgModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                // The server copy goes at index 0 and the list scrolls there, so
                                // the newest message shows at the bottom of the reversed list.
                                listChat.add(0, response.body().getResultData());
                                edMsg.setText("");
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new ChatAdapter(ChatMatchesActivity.this, listChat, ChatMatchesActivity.this);
                                    rvMessage.setAdapter(adapter);
                                }
                                rvMessage.scrollToPosition(0);
                                if (finalFile != null) {
                                    finalFile = null;
                                }
                            } else if (response.body().getResponseCode() == 3) {
                                AppGlobal.logoutApp(ChatMatchesActivity.this);

                            } else {
                                Toast.makeText(ChatMatchesActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMsgModel> call, Throwable t) {
                    try {
                        Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(ChatMatchesActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }



    private void takeAPick() {
        // The camera result comes back as a content Uri that is turned into a file path. The send
        // is posted to the UI thread because doSendMessages changes listChat and the adapter. A
        // failed pick goes to AppGlobal.PICK_FAILED instead.
        RxImagePicker.with(ChatMatchesActivity.this).requestImage(Sources.CAMERA).subscribe(new Consumer<Uri>() {
            @Override
            public void accept(@NonNull Uri uri) throws Exception {
                finalFile = new File(getRealPathFromURI(uri));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(ChatMatchesActivity.this, finalFile.getPath(), Toast.LENGTH_SHORT).show();

                            doSendMessages("2", "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, AppGlobal.PICK_FAILED);

    }

    /**
     * Reads the DATA column of the first row the resolver returns for the Uri, which holds the
     * file path on disk.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    private void gallery() {

        try {
            // The gallery Uri is copied into a new temp file by uriToFile, so finalFile points at
            // a copy owned by the app and not the original. The send then runs on the UI thread.
            RxImagePicker.with(ChatMatchesActivity.this).requestImage(Sources.GALLERY)
                    .flatMap(new Function<Uri, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                            return RxImageConverters.uriToFile(ChatMatchesActivity.this, uri, createTempFile());
                        }
                    })
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(@NonNull final File file) throws Exception {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        finalFile = file;
                                        doSendMessages("2", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, AppGlobal.PICK_FAILED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only normal and the three plain rotations are read. Flipped or transposed values, and EXIF
     * that cannot be read, leave the degree at 0 and return the bitmap unchanged. For ROTATE_90 a
     * new bitmap turned by 90 degrees is returned, with width and height swapped.
     */
    public Bitmap adjustImageOrientation(Bitmap image, File f) {
        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

            return image;

        } else {
            return image;
        }
    }

    /**
     * Named from the current millisecond, such as <millis>_image.jpeg, in the app's external
     * Pictures folder. Two picks in the same millisecond would get the same name.
     */
    private File createTempFile() {
        File direct = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_image" + ".jpeg");
        return direct;
    }
}
