/*
 * Shows a one-to-one chat with the user whose id arrives in the "toUserId" extra. Messages are
 * kept in a local SQLite table for each pair of users and drawn by a reversed RecyclerView. On
 * start the screen loads a page from that table, then asks the server for messages; each server
 * reply is written into the table and the list is reloaded from it. A send puts a local row at the
 * head of the list and hands the message to SendMessageService. A broadcast carrying a message id
 * then fetches that message and puts it at the head too. Picked images and videos wait in
 * finalFile until the next send.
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

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.adapter.ChatAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.brimebex.intenalDatabase.SendMessageService;
import com.brimebex.model.ChatModel;
import com.brimebex.model.ReportUserResponse;
import com.brimebex.model.SendMsgModel;
import com.brimebex.webservice.RestClientToken;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import io.reactivex.ObservableSource;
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

public class NotificationChatActivity extends BaseSecondActivity implements ChatAdapter.OnPlayVideoMessage {

    /**
     * toUserId comes from the launching intent. tableName is built once in onCreate, and every
     * local read and write, plus the service intent, uses it.
     */
    String toUserId = "", tableName = "";
    ImageView imOptoins;
    ImageView imDP;
    TextView tvUserName;
    SwipeRefreshLayout refreshLayout;

    private ImageView imBack;
    private ImageView imSend;
    private ImageView imEmoji;
    private ImageView imCamera;
    private ImageView imVideo;
    private RecyclerView rvMessage;
    private EmojiEditText edMsg;
    private ChatAdapter adapter;
    /**
     * Newest entries go in at index 0, which the reversed layout manager draws at the bottom, next
     * to the input box. The list is created by the first getChatData result, and the adapter holds
     * this same list.
     */
    private ArrayList<ChatModel.ResultDatum> listChat;
    private EmojiPopup emojiPopup;
    private ViewGroup rootView;
    /**
     * page is passed to the local query and only grows on pull-to-refresh loads. counter is the
     * server offset and grows by 10 per pull that the server answers with messages.
     */
    int page = 1;
    int counter = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen only
     * while it exists.
     */
    private MyWalletReceiver receiver;
    /**
     * Holds the live instance from onCreate until onDestroy, and is null outside that span.
     */
    public static Activity activityChatMatches = null;
    /**
     * Media waiting for the next send. The camera, gallery and video paths set it just before they
     * call doSendMessages, which clears it after starting the service.
     */
    private File finalFile = null;

    /**
     * Unregistering here matches the registerReceiver call in onCreate, so the receiver does not
     * outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        activityChatMatches = null;
        // Every exit from this screen, whether by back or by the system finishing it, starts
        // MainActivity. A rotation recreates the screen, which stays.
        if (!isChangingConfigurations()) {
            startActivity(new Intent(NotificationChatActivity.this, MainActivity.class));
        }
    }

    /**
     * The per-pair table must exist before init runs, because init reads from it at once through
     * getChatData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        activityChatMatches = this;

        // The receiver matches on the PROCESS_RESPONSE action. Each match triggers
        // doGetMessageDetails for the "msgId" in the broadcast.
        IntentFilter filter = new IntentFilter(MyWalletReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyWalletReceiver();
        registerReceiver(receiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
            toUserId = intent.getStringExtra("toUserId");
        }

        // Joins both ids with "-", splits on "-", and keeps the first and last pieces. For
        // example, own id "12" and other id "34" give "12-34", then ["12","34"], then table
        // "chat_12_34". If an id itself holds "-", only the outer pieces survive: "12-a" with "34"
        // still gives "chat_12_34".
        String st = AppGlobal.getStringPreference(NotificationChatActivity.this, "user_id") + "-" +
                toUserId;
        String[] stArr = st.split("-");
        st = stArr[0] + "_" + stArr[stArr.length - 1];
        tableName = "chat_" + st;
        DatabaseHelper db = new DatabaseHelper(NotificationChatActivity.this);
        if (!db.isTableExists(tableName, true)) {
            db.createNewTable(tableName);
        }
        db.close();

        // The popup is built only after init, because it needs rootView and edMsg to be assigned.
        init();
        setClickEvent();
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(edMsg);
    }

    /**
     * Wires the views and then starts both loads. The local page shows first, and the server reply
     * later fills the table and reloads the list.
     */
    private void init() {
        rootView = findViewById(R.id.linear_Main_snackBar);

        imBack = findViewById(R.id.image_Message_Back);
        rvMessage = findViewById(R.id.recyclerView_Message);
        // reverseLayout is true, so item 0 sits at the bottom of the screen and
        // scrollToPosition(0) shows the newest message.
        rvMessage.setLayoutManager(new LinearLayoutManager(NotificationChatActivity.this, LinearLayoutManager.VERTICAL, true));
        // Touching the list hides the soft keyboard and resets the emoji icon. Returning false
        // lets the RecyclerView still scroll on the same touch.
        rvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                imEmoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_emoji));
                return false;
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout_ChatModule);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getChatData checks isRefreshing to decide whether to append older rows or
                // replace the list, so the flag must be set before the request.
                refreshLayout.setRefreshing(true);
                // Each pull asks the server for the next block. The offset goes 0, 10, 20 and so
                // on, and is kept once the server has answered with messages.
                doGetMessages(counter + 10);
            }
        });

        imOptoins = findViewById(R.id.image_Message_MoreOptions);
        imDP = findViewById(R.id.image_Chat_DP);
        tvUserName = findViewById(R.id.tv_Chat_UserName);

        edMsg = findViewById(R.id.ed_Message_Msg);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        imSend = findViewById(R.id.image_Message_Send);
        imEmoji = findViewById(R.id.image_Message_Emoji);
        imCamera = findViewById(R.id.image_Message_Camera);
        imVideo = findViewById(R.id.image_Message_Video);

        // The local read and the server request run at the same time. Whichever finishes later
        // decides what the list shows, and each one replaces the list while no pull is in
        // progress.
        getChatData("" + page);
        doGetMessages(counter);
    }

    /**
     * The thumbnail and image fields can be comma-separated lists. One trailing comma is stripped
     * and the first entry is used. For example, "a.jpg,b.jpg," becomes "a.jpg,b.jpg" and then
     * "a.jpg". imageFrom is split only when thumbFrom holds a comma; with no comma, its whole
     * value is images[0].
     */
    private void changeData(String userName, String thumbFrom, String imageFrom) {
        tvUserName.setText(userName);
        if (thumbFrom.contains(",")) {
            if (thumbFrom.endsWith(",")) {
                int length = thumbFrom.length();
                thumbFrom = thumbFrom.substring(0, length - 1);
            }

            String[] thumb = thumbFrom.split(",");
            if (imageFrom.endsWith(",")) {
                int length = imageFrom.length();
                imageFrom = imageFrom.substring(0, length - 1);
            }

            String[] images = imageFrom.split(",");
            AppGlobal.setImage(NotificationChatActivity.this, imDP, thumb[0], images[0]);
        } else {
            AppGlobal.setImage(NotificationChatActivity.this, imDP, thumbFrom, imageFrom);
        }
    }

    /**
     * Reads one page of rows from the local table on a background thread and shows them on the UI
     * thread.
     */
    public void getChatData(final String pages) {
        // doInBackground opens and closes its own DatabaseHelper. onPostExecute runs on the UI
        // thread, so it may touch listChat, the adapter and the views.
        new AsyncTask<String, String, ArrayList<ChatModel.ResultDatum>>() {
            @Override
            protected ArrayList<ChatModel.ResultDatum> doInBackground(String... strings) {
                DatabaseHelper db = new DatabaseHelper(NotificationChatActivity.this);
                ArrayList<ChatModel.ResultDatum> rows = db.getAllChatList(tableName, pages);
                db.close();
                return rows;
            }

            // During a pull the older rows are appended to the current list and the adapter is
            // kept. Otherwise the list is replaced and the adapter dropped, so a fresh one is
            // attached. The spinner stops in both cases. With an empty list no adapter is set or
            // notified.
            @Override
            protected void onPostExecute(ArrayList<ChatModel.ResultDatum> rows) {
                super.onPostExecute(rows);
                if (!refreshLayout.isRefreshing()) {
                    adapter = null;
                    listChat = new ArrayList<>();
                }
                listChat.addAll(rows);
                refreshLayout.setRefreshing(false);
                if (listChat.size() > 0) {
                    if (adapter == null) {
                        adapter = new ChatAdapter(NotificationChatActivity.this, listChat, NotificationChatActivity.this);
                        rvMessage.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    // -----------------------------------
    // Web Services Call
    // -----------------------------------
    public void doGetMessages(final int counter) {
        // The counter parameter shadows the field of the same name. Only a reply with messages
        // copies it into the field. A reply with messages fills the header from the first row and
        // inserts every row into the table. Only a non-zero offset advances page. Trace: the first
        // call with 0 leaves page at 1. A pull calls with 10, the server answers with messages,
        // page becomes 2 and counter becomes 10, and getChatData("2") appends. An empty reply only
        // stops the spinner, so the next pull asks for 10 again.
        if (AppGlobal.isNetwork(NotificationChatActivity.this)) {

            String userId = AppGlobal.getStringPreference(NotificationChatActivity.this,
                    "user_id");
            new RestClientToken(NotificationChatActivity.this).getInstance().get().getUserMessageSpeUser(userId, toUserId, counter + "").enqueue(new Callback<ChatModel>() {
                @Override
                public void onResponse(Call<ChatModel> call, Response<ChatModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                if (response.body().getResultData().size() > 0) {
                                    String name = response.body().getResultData().get(0).getUserName();
                                    String thumb = response.body().getResultData().get(0).getUserThumb();
                                    String image = response.body().getResultData().get(0).getUserImage();
                                    changeData(name, thumb, image);
                                    DatabaseHelper db = new DatabaseHelper(NotificationChatActivity.this);
                                    // The table is checked again because this callback can run in
                                    // a later session than the check made in onCreate.
                                    if (!db.isTableExists(tableName, true)) {
                                        db.createNewTable(tableName);
                                    }
                                    for (int i = 0; i < response.body().getResultData().size(); i++) {
                                        db.insertChatRecord(response.body().getResultData().get(i), tableName);
                                    }
                                    db.close();
                                    if (counter != 0) {
                                        page = page + 1;
                                        NotificationChatActivity.this.counter = counter;
                                    }
                                    getChatData("" + page);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                }
                            } else {
                                refreshLayout.setRefreshing(false);
                                // Response code 3 ends the session through logoutApp; any other
                                // failure shows the server's message.
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(NotificationChatActivity.this);
                                } else {
                                    Toast.makeText(NotificationChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ChatModel> call, Throwable t) {
                    try {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    // -----------------------------------
    // Set Click Events
    // -----------------------------------
    private void setClickEvent() {
        // Connects each header and input control to its handler. The camera and video controls
        // start pickers whose results return asynchronously.
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input sends nothing. Other text is trimmed and sent as
                // type "1".
                if (!edMsg.getText().toString().trim().equalsIgnoreCase("")) {
                    doSendMessages("1", edMsg.getText().toString().trim());
                }
            }
        });
        imEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the state before toggle(): if the popup is showing it is
                // about to close, so the emoji icon returns; otherwise the keyboard icon shows
                // while the popup is open.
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
                // The picked video paths come back in onActivityResult under
                // VIDEO_PICKER_REQUEST_CODE, where each path is sent as a type "3" message.
                new VideoPicker.Builder(NotificationChatActivity.this)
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
     * Shows a title-less, full-width, centered dialog with a transparent background. Its only
     * handled action is reporting the user.
     */
    private void dialogProfileMore() {
        final Dialog dialog = new Dialog(NotificationChatActivity.this);
        // Android requires requestFeature to be called before setContentView, so this call must
        // stay ahead of the content being set.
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
                // The report request is started before the dismiss, and its reply comes back
                // through the Retrofit callback after the dialog is gone.
                doReportUser();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reports toUserId on behalf of the stored user id. Code 3 logs out. Any other reply, success
     * or not, is shown as the server's message in a toast.
     */
    public void doReportUser() {
        if (AppGlobal.isNetwork(NotificationChatActivity.this)) {
            String userId = AppGlobal.getStringPreference(NotificationChatActivity.this,
                    "user_id");
            new RestClientToken(NotificationChatActivity.this).getInstance().get().reportUser(userId, toUserId).enqueue(new Callback<ReportUserResponse>() {
                @Override
                public void onResponse(Call<ReportUserResponse> call, Response<ReportUserResponse> response) {
                    AppGlobal.hideProgressDialog(NotificationChatActivity.this);
                    try {
                        if (response.body() != null) {
                            if (response.body().getResponseCode() == 3) {
                                AppGlobal.logoutApp(NotificationChatActivity.this);
                            } else {
                                Toast.makeText(NotificationChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ReportUserResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(NotificationChatActivity.this);
                        Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    // -----------------------------
    // Layout change Listener
    // -----------------------------
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass of the root view. It subtracts the status bar, the
            // navigation bar and the visible frame from the full root height. For example, with
            // root 1920, status 72, nav 144 and visible 1704 the result is 0, so nothing happens.
            // With a keyboard open and visible 900 the result is 804, so the list jumps to the
            // newest message.
            int navigationBarHeight = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimension is missing, and that bar then
            // counts as height 0.
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            int statusBarHeight = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // calculate the keyboard height ( soft keybord and navigation bar)
            int keyboardHeight = NotificationChatActivity.this.rootView.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());
            // if keyboards present
            if (keyboardHeight > 0) {
                if (listChat != null && listChat.size() > 0) {
                    rvMessage.scrollToPosition(0);
                }
            }
        }
    };

    @Override
    public void onPlayVideo(int position, String type) {
        try {
            if (type.equalsIgnoreCase("3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(listChat.get(position).getMediaUrl()), "video/*");
                startActivity(intent);
            } else {
                Intent intent = new Intent(NotificationChatActivity.this, ImageViewerActivity.class);
                intent.putExtra("imagePath", listChat.get(position).getMediaUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("FCUK", "Error : " + e.toString());
        }
    }

    /**
     * The positive button is "Gallery" and the negative is "Camera". Each dismisses the dialog
     * before starting its picker.
     */
    private void dialogForSelectCamera() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationChatActivity.this);
        alertDialog.setTitle("FCUK");
        alertDialog.setMessage("Please select any one");
        alertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gallery();
            }
        });
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeAPick();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * VideoPicker returns its chosen paths as a serializable list under "EXTRA_VIDEO_PATH".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned path is sent as its own type "3" message. finalFile is set on each pass
        // and let go by each send.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_VIDEO_PATH");
            for (int i = 0; i < mPaths.size(); i++) {
                finalFile = new File(mPaths.get(i));
                doSendMessages("3", "");
            }
        }
    }

    //Function to get Parts
    private MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    //Make Request Body for all text type parameter
    private RequestBody getRePart(String st) {
        // Wraps a string as a "text/plain" request body for multipart form fields.
        return RequestBody.create(MediaType.parse("text/plain"), st);
    }

    /**
     * type "1" is text, "2" an image and "3" a video. Types "2" and "3" read finalFile, so a
     * picker must set it first. The local row is marked "send", stamped with the current time and
     * shown at index 0 before the service runs. The service gets toUserId, type, msg, tableName
     * and the file path, or "" when no file exists. With no network only a toast shows: nothing is
     * added, and finalFile is left as it was.
     */
    public void doSendMessages(final String type, final String msg) {
        if (AppGlobal.isNetwork(NotificationChatActivity.this)) {
            AppGlobal.getStringPreference(NotificationChatActivity.this,
                    "user_id");
            // Prepare List Of File Part
            List<MultipartBody.Part> parts = new ArrayList<>();
            // A file is attached only if it was picked and still exists on disk. Text messages
            // normally have none, because finalFile is cleared after every send.
            if (finalFile != null && finalFile.exists()) {
                parts.add(prepareFilePart("message_media[]", finalFile));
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
                // The thumbnail path is "" when the thumbnail folder cannot be created or the
                // video gives no thumbnail.
                data.setMediaThumb(storeImage(createVideoThumbNail(finalFile.getAbsolutePath()), finalFile.getName()));
                data.setMediaUrl(finalFile.getAbsolutePath());
            }

            // The row is added straight to listChat, which getChatData creates on its first
            // result. The adapter is built here if no rows had been shown yet.
            listChat.add(0, data);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ChatAdapter(NotificationChatActivity.this, listChat, NotificationChatActivity.this);
                rvMessage.setAdapter(adapter);
            }
            // The input is cleared for every type; for media sends it is usually already empty.
            edMsg.setText("");

            Intent sendMsg = new Intent(NotificationChatActivity.this, SendMessageService.class);
            sendMsg.putExtra("toUserId", toUserId);
            sendMsg.putExtra("type", type);
            sendMsg.putExtra("msg", msg);
            sendMsg.putExtra("tableName", tableName);
            if (finalFile != null && finalFile.exists()) {
                sendMsg.putExtra("filePath", finalFile.getAbsolutePath());
            } else {
                sendMsg.putExtra("filePath", "");
            }
            startService(sendMsg);
            // The file went with this message; the next one starts without it.
            finalFile = null;

        } else {
            Toast.makeText(NotificationChatActivity.this,
                    getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner, non-static class, so onReceive can call the activity's doGetMessageDetails
     * directly. A missing "msgId" reaches the request as null, and any exception is printed and
     * dropped.
     */
    public class MyWalletReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.brimebex.activity.NotificationChatActivity.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                doGetMessageDetails(intent.getStringExtra("msgId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // -----------------------------------
    // Web Services Call
    // -----------------------------------
    public void doGetMessageDetails(final String msgId) {
        // Fetches one message by id and puts it at index 0. It then clears the input, attaches or
        // refreshes the adapter and scrolls to the newest item. Code 3 logs out; other failures
        // show a toast and leave the list unchanged.
        if (AppGlobal.isNetwork(NotificationChatActivity.this)) {
            String userId = AppGlobal.getStringPreference(NotificationChatActivity.this,
                    "user_id");
            new RestClientToken(NotificationChatActivity.this).getInstance().get().getMsgDetails(userId, msgId).enqueue(new Callback<SendMsgModel>() {
                @Override
                public void onResponse(Call<SendMsgModel> call, Response<SendMsgModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                listChat.add(0, response.body().getResultData());
                                edMsg.setText("");
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new ChatAdapter(NotificationChatActivity.this, listChat, NotificationChatActivity.this);
                                    rvMessage.setAdapter(adapter);
                                }
                                rvMessage.scrollToPosition(0);
                                // doSendMessages already lets go of the file it sent; this clears
                                // any file still held.
                                if (finalFile != null) {
                                    finalFile = null;
                                }
                            } else {
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(NotificationChatActivity.this);
                                } else {
                                    Toast.makeText(NotificationChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMsgModel> call, Throwable t) {
                    try {
                        Toast.makeText(NotificationChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(NotificationChatActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the folder path under external storage: "/Android/data/", the package name, then
     * "Files". Thumbnails for sent videos are written there.
     */
    public static String getThumbnailPath(Context mContext) {
        return Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + mContext.getPackageName() + "/"
                + "Files";
    }

    /**
     * FULL_SCREEN_KIND asks for a large frame from the video. ThumbnailUtils returns null when it
     * cannot read one, and storeImage then stores nothing.
     */
    public Bitmap createVideoThumbNail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the video. For example, "clip.mp4"
     * becomes "clip.mp4.jpeg" in the thumbnail folder, and its absolute path is returned for
     * setMediaThumb.
     */
    private String storeImage(Bitmap image, String videoName) {
        File pictureFile = getOutputMediaFile(videoName);
        // A video with no thumbnail shows none.
        if (pictureFile == null || image == null) {
            return "";
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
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
     * Creates the thumbnail folder on first use. If mkdirs fails the method returns null, and
     * storeImage then returns "". The returned File is only a path; nothing is written here.
     */
    private File getOutputMediaFile(String videoName) {
        File mediaStorageDir = new File(getThumbnailPath(NotificationChatActivity.this));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + videoName + ".jpeg");
        return mediaFile;
    }

    /**
     * Takes a camera photo through RxImagePicker and resolves its content Uri to a file path
     * through MediaStore. The send then runs on the UI thread, because it changes views and the
     * adapter. Pick errors go to AppGlobal.PICK_FAILED.
     */
    private void takeAPick() {
        RxImagePicker.with(NotificationChatActivity.this).requestImage(Sources.CAMERA)
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
                        finalFile = new File(getRealPathFromURI(uri));
                        NotificationChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The toast shows the resolved file path before the image is
                                    // sent as type "2".
                                    Toast.makeText(NotificationChatActivity.this, finalFile.getPath(), Toast.LENGTH_SHORT).show();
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
     * Reads the MediaStore DATA column from the first row of the query for the Uri and closes the
     * cursor before returning the path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Picks a gallery image and copies it through RxImageConverters.uriToFile into a new temp
     * file. The image is sent as type "2" from the UI thread. Errors raised while building the
     * chain are printed. Pick errors go to AppGlobal.PICK_FAILED.
     */
    private void gallery() {
        try {
            RxImagePicker.with(NotificationChatActivity.this).requestImage(Sources.GALLERY)
                    .flatMap(new Function<Uri, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
                            return RxImageConverters.uriToFile(NotificationChatActivity.this, uri, createTempFile());
                        }
                    })
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull final File file) throws Exception {
                            NotificationChatActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // finalFile is set on the UI thread, immediately before
                                        // the send reads it, so it belongs to this message.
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
     * Maps the EXIF orientation tag, which defaults to 1 when absent, to 0, 90, 180 or 270 degrees
     * and rotates the bitmap by that amount. For example, ORIENTATION_ROTATE_90 gives 90, and a
     * 4000x3000 bitmap comes back as 3000x4000. When the EXIF read fails, or the tag is normal or
     * a flip, rotate stays 0 and the same bitmap is returned.
     */
    public Bitmap adjustImageOrientation(Bitmap image, File capturedFile) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(capturedFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotate != 0) {
            int w = image.getWidth();
            int h = image.getHeight();
            //Setting pre rotate
            Matrix mtx = new Matrix();
            // postRotate turns about the origin. createBitmap then places the rotated result
            // within its new bounds, and filter true smooths the resampled pixels.
            mtx.postRotate(rotate);
            //Rotating Bitmap
            image = Bitmap.createBitmap(image, 0, 0, w, h, mtx, true);
        }
        return image;
    }

    /**
     * Names each gallery copy "<current millis>_image.jpeg" in the app's external Pictures folder,
     * so picks made in different milliseconds do not overwrite each other.
     */
    private File createTempFile() {
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_image.jpeg");
    }
}
