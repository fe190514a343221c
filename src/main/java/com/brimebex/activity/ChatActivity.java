/*
 * Shows a one-to-one chat for the conversation passed in the "userData" extra, keeping its
 * messages in a local table for that pair of users and listing them newest-first in a reversed
 * RecyclerView. Server messages are fetched by offset in doGetMessages, written through
 * DatabaseHelper, and then shown by re-reading a page of the table in getChatData, so fetched rows
 * reach the screen only through the database. Sending a text, a camera or gallery image, or a
 * picked video adds a local entry at once and hands the upload to SendMessageService. A broadcast
 * carrying a message id later triggers doGetMessageDetails, which adds the server's copy of that
 * message. The shared finalFile field carries the picked media from the picker callbacks into
 * doSendMessages, which sets it back to null after starting the service.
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
import com.brimebex.model.ConversationModel;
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
 * Each ChatAdapter built here gets this activity as its OnPlayVideoMessage listener, and
 * onPlayVideo looks up the given position in listChat.
 */
public class ChatActivity extends BaseSecondActivity implements ChatAdapter.OnPlayVideoMessage {
    private ImageView imBack, imSend, imEmoji, imCamera, imVideo;
    private EmojiEditText edMsg;
    private RecyclerView rvMessage;
    private ChatAdapter adapter;
    /**
     * Messages in display order, newest at index 0. It is null until the first getChatData result
     * arrives, and it is replaced on every load that is not a pull-to-refresh.
     */
    private ArrayList<ChatModel.ResultDatum> listChat;
    SwipeRefreshLayout refreshLayout;
    TextView tvUserName;
    /**
     * Static handle to the open chat screen. It is set in onCreate and cleared in onDestroy, so it
     * is null whenever no ChatActivity is alive.
     */
    public static Activity activityChat = null;
    ImageView imOptions, imDP;
    /**
     * Conversation read from the "userData" extra; onCreate and init dereference it directly, so
     * the extra must be present.
     */
    ConversationModel.ResultDatum listConversationObject = null;
    /**
     * Name of this conversation's local table, built in onCreate as "chat_" plus the two user ids.
     */
    String tableName = "";
    private MyWalletReceiver receiver;
    /**
     * Local-database page handed to getAllChatList as a string. It starts at 1 and rises by one
     * each time a non-zero server offset brings back messages.
     */
    int page = 1;
    /**
     * Server offset last accepted by doGetMessages. It stays 0 until a pull-to-refresh request
     * returns at least one message.
     */
    int counter = 0;
    /**
     * Media to attach to the next outgoing message. The picker callbacks set it, doSendMessages
     * reads it, and doSendMessages resets it to null after starting the send service.
     */
    private File finalFile = null;
    private ViewGroup rootView;
    private EmojiPopup emojiPopup;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver from onCreate. Clearing activityChat afterwards stops the
        // static field from pointing at a destroyed activity.
        unregisterReceiver(receiver);
        activityChat = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        activityChat = this;
        // The filter matches the PROCESS_RESPONSE action together with the default category, so a
        // broadcast needs both to reach MyWalletReceiver.
        IntentFilter filter = new IntentFilter(MyWalletReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyWalletReceiver();
        registerReceiver(receiver, filter);
        Intent intent = getIntent();
        if (intent != null) {
            listConversationObject = (ConversationModel.ResultDatum) intent.getSerializableExtra("userData");
        }
        // Builds the table suffix from the first and last dash-separated pieces. With user id "12"
        // and other id "45", "12-45" splits into ["12","45"] and gives "chat_12_45". Ids that
        // contain dashes keep only their outer pieces, so "a-b" and "c" give "chat_a_c".
        String st = listConversationObject.getUserId() + "-" + listConversationObject.getOppUserid();
        String[] stArr = st.split("-");
        st = stArr[0] + "_" + stArr[stArr.length - 1];
        tableName = "chat_" + st;
        DatabaseHelper db = new DatabaseHelper(this);
        // The table is created before init runs, because init's first getChatData call reads from
        // it.
        if (!db.isTableExists(tableName, true)) {
            db.createNewTable(tableName);
        }
        db.close();
        init();
        setClickEvent();
        // Built last because it needs rootView and edMsg, which are both assigned in init.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(edMsg);

    }

    /**
     * Binds the views, then wires the list touch, refresh and keyboard listeners. It shows the
     * contact's name and picture, and finally starts the local load and the server load.
     */
    private void init() {
        rootView = findViewById(R.id.linear_Main_snackBar);
        imBack = findViewById(R.id.image_Message_Back);
        rvMessage = findViewById(R.id.recyclerView_Message);
        // reverseLayout is true, so item 0 is drawn at the bottom. This is why new messages are
        // inserted at index 0 and why scrollToPosition(0) shows the latest one.
        rvMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        rvMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Touching the list hides the keyboard and resets the emoji button icon. Returning
                // false leaves the touch to the RecyclerView, so scrolling still works.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                imEmoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_emoji));
                return false;
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout_ChatModule);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on explicitly here because getChatData checks
                // isRefreshing to choose between appending rows and rebuilding the list.
                refreshLayout.setRefreshing(true);
                // Each pull asks the server for messages from a further offset: 0 first, then 10,
                // 20 and so on. The offset is kept once the server has answered with messages.
                doGetMessages(counter + 10);
            }
        });
        edMsg = findViewById(R.id.ed_Message_Msg);
        // keyboardLayoutListener is a field initializer, so it already exists when it is
        // registered here.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        imSend = findViewById(R.id.image_Message_Send);
        imEmoji = findViewById(R.id.image_Message_Emoji);
        imCamera = findViewById(R.id.image_Message_Camera);
        imVideo = findViewById(R.id.image_Message_Video);
        tvUserName = findViewById(R.id.tv_Chat_UserName);
        tvUserName.setText(listConversationObject.getUserName());
        imOptions = findViewById(R.id.image_Message_MoreOptions);
        imDP = findViewById(R.id.image_Chat_DP);
        // The user's thumb and image may each hold several comma-separated entries, and only the
        // first of each is shown. For "t1.jpg,t2.jpg," the trailing comma is cut, the split gives
        // ["t1.jpg","t2.jpg"], and "t1.jpg" is used. The image string is trimmed the same way, but
        // only when the thumb contains a comma.
        if (listConversationObject.getUserThumb().contains(",")) {
            String thumbString = listConversationObject.getUserThumb();
            if (thumbString.endsWith(",")) {
                int length = listConversationObject.getUserThumb().length();
                thumbString = listConversationObject.getUserThumb().substring(0, length - 1);
            }
            String[] thumb = thumbString.split(",");

            String imageString = listConversationObject.getUserImage();
            if (imageString.endsWith(",")) {
                int length = listConversationObject.getUserImage().length();
                imageString = listConversationObject.getUserImage().substring(0, length - 1);
            }
            String[] images = imageString.split(",");
            AppGlobal.setImage(this, imDP, thumb[0], images[0]);
        } else {
            AppGlobal.setImage(this, imDP, listConversationObject.getUserThumb(), listConversationObject.getUserImage());
        }

        // First shows whatever the local table already holds, then asks the server for offset 0.
        // The server's reply reloads page 1 from the table after inserting its rows.
        getChatData("" + page);
        doGetMessages(counter);
    }

    /***********************************************************************************
     **Method : getChatData
     **Description : Get Chat history from database.
     **Result : listChat, adapter
     ***********************************************************************************/

    public void getChatData(String pages) {
        // Reads the table off the UI thread. onPostExecute runs on the UI thread, so listChat and
        // the adapter are only changed there.
        new AsyncTask<String, String, ArrayList<ChatModel.ResultDatum>>() {
            @Override
            protected ArrayList<ChatModel.ResultDatum> doInBackground(String... strings) {
                DatabaseHelper db = new DatabaseHelper(ChatActivity.this);
                ArrayList<ChatModel.ResultDatum> rows = db.getAllChatList(tableName, pages);
                db.close();
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatModel.ResultDatum> rows) {
                super.onPostExecute(rows);
                // A plain load rebuilds the list and drops the adapter so a new one is created
                // below. During a pull-to-refresh, the rows of the requested page are appended
                // to the existing list instead.
                if (!refreshLayout.isRefreshing()) {
                    adapter = null;
                    listChat = new ArrayList<>();
                }
                // During a refresh, listChat must already exist from an earlier load for this
                // append to work.
                listChat.addAll(rows);
                // This is where the spinner of a pull-to-refresh that returned messages is turned
                // off.
                refreshLayout.setRefreshing(false);
                // With no rows at all, nothing is set on the RecyclerView.
                if (listChat.size() > 0) {
                    if (adapter == null) {
                        adapter = new ChatAdapter(ChatActivity.this, listChat, ChatActivity.this);
                        rvMessage.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    /***********************************************************************************
     **Method : doGetMessages
     **Description : Get Messages from server from the given offset
     **Result : Insert into database
     ***********************************************************************************/

    public void doGetMessages(final int count) {
        // When offline, the spinner is stopped and a toast is shown; nothing is fetched.
        if (AppGlobal.isNetwork(this)) {
            //--Set Params
            String userId = AppGlobal.getStringPreference(this, "user_id");
            String toUserId = listConversationObject.getOppUserid();
            // The offset is sent as a string: 0 on the first load, and counter plus 10 on a pull.
            new RestClientToken(this).getInstance().get().getUserMessageSpeUser(userId, toUserId, "" + count).enqueue(new Callback<ChatModel>() {
                @Override
                public void onResponse(Call<ChatModel> call, Response<ChatModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                // Rows are stored first and the list is reloaded from the table,
                                // so the screen shows what the database returns for the page
                                // rather than the raw response.
                                if (response.body().getResultData().size() > 0) {
                                    DatabaseHelper db = new DatabaseHelper(ChatActivity.this);
                                    // Runs the same create-if-missing check as onCreate before
                                    // inserting.
                                    if (!db.isTableExists(tableName, true)) {
                                        db.createNewTable(tableName);
                                    }
                                    for (int i = 0; i < response.body().getResultData().size(); i++) {
                                        db.insertChatRecord(response.body().getResultData().get(i), tableName);
                                    }
                                    db.close();
                                    // Only non-zero offsets move the paging forward. For example,
                                    // the first load uses 0 and leaves page at 1. A pull then
                                    // sends 10 and, if messages come back, sets page to 2 and
                                    // counter to 10. The next pull sends 20.
                                    if (count != 0) {
                                        page = page + 1;
                                        counter = count;
                                    }
                                    // On a pull the spinner is still on, so getChatData appends
                                    // the new page. On the first load the spinner is off, so the
                                    // list is rebuilt from page 1.
                                    getChatData("" + page);

                                } else {
                                    // No new messages means offset and page stay as they were, so
                                    // the next pull asks for the same offset again.
                                    refreshLayout.setRefreshing(false);
                                }
                            } else {
                                refreshLayout.setRefreshing(false);
                                // A response code of 3 signs the user out through
                                // AppGlobal.logoutApp. Any other failed result shows the server's
                                // message.
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(ChatActivity.this);
                                } else {
                                    Toast.makeText(ChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null body, such as the one Retrofit gives for an HTTP error
                            // status, is reported with the time-out message.
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ChatModel> call, Throwable t) {
                    // Network or conversion failures stop the spinner and show the time-out
                    // message.
                    try {
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /***********************************************************************************
     **Method : setClickEvent
     **Description : Set Click Events
     ***********************************************************************************/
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
                // Blank or whitespace-only input sends nothing. Other text is trimmed and sent as
                // a type "1" message.
                if (!edMsg.getText().toString().trim().equalsIgnoreCase("")) {
                    doSendMessages("1", edMsg.getText().toString().trim());
                }
            }
        });

        imEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is picked from the state before the toggle: while the popup is showing
                // it turns into the emoji icon, otherwise into the keyboard icon, so it always
                // offers what the next tap brings back.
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
                // build() opens the picker. The chosen paths come back through onActivityResult
                // under VIDEO_PICKER_REQUEST_CODE.
                new VideoPicker.Builder(ChatActivity.this)
                        .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                        .directory(VideoPicker.Directory.DEFAULT)
                        .extension(VideoPicker.Extension.MP4)
                        .enableDebuggingMode(true)
                        .build();
            }
        });

        imOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProfileMore();
            }
        });
    }

    /*******************************************************************************************
     * Method::              dialogProfileMore
     * Description           Show Bubble Message for Profile options
     * Result                dialog
     *********************************************************************************************/
    private void dialogProfileMore() {
        final Dialog dialog = new Dialog(this);
        // requestFeature has to run before the setContentView below, because a window rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        View vi = getLayoutInflater().inflate(R.layout.dialog_profile_more, null, false);
        dialog.setContentView(vi);

        //----Move Dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes, then overrides the size and gravity so the
        // dialog spans the width, wraps its height and sits centered.
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setAttributes(lp);

        //-- Set Data
        TextView tvReportUser = dialog.findViewById(R.id.tv_DialogProfileMore_ReportUser);
        tvReportUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report request runs asynchronously, and the dialog closes at once without
                // waiting for its answer.
                doReportUser();
                dialog.dismiss();
            }
        });

        //--- Show Dialog
        dialog.show();
    }

    /*******************************************************************************************
     * Method: doReportUser
     * Description           Report the user
     *********************************************************************************************/
    public void doReportUser() {
        if (AppGlobal.isNetwork(this)) {
            String userId = AppGlobal.getStringPreference(this, "user_id");
            String toUserId = listConversationObject.getOppUserid();
            new RestClientToken(this).getInstance().get().reportUser(userId, toUserId).enqueue(new Callback<ReportUserResponse>() {
                @Override
                public void onResponse(Call<ReportUserResponse> call, Response<ReportUserResponse> response) {
                    AppGlobal.hideProgressDialog(ChatActivity.this);
                    try {
                        if (response.body() != null) {
                            // Code 3 logs the user out. Any other code only shows the server's
                            // message, whatever the outcome of the report.
                            if (response.body().getResponseCode() == 3) {
                                AppGlobal.logoutApp(ChatActivity.this);
                            } else {
                                Toast.makeText(ChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ReportUserResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(ChatActivity.this);
                        Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPlayVideo(int position, String type) {
        try {
            if (type.equalsIgnoreCase("3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // position indexes listChat, so it has to match the list's current order.
                intent.setDataAndType(Uri.parse(listChat.get(position).getMediaUrl()), "video/*");
                startActivity(intent);
            } else {
                Intent intent = new Intent(ChatActivity.this, ImageViewerActivity.class);
                intent.putExtra("imagePath", listChat.get(position).getMediaUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("FCUK", "Error : " + e.toString());
        }
    }

    /**
     * Gallery is the positive button and Camera the negative one. Each button dismisses the dialog
     * before starting its picker.
     */
    private void dialogForSelectCamera() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(ChatActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("FCUK");
        // Setting Dialog Message
        alertDialog.setMessage("Please select any one");
        // On pressing Gallery button
        alertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gallery();
            }
        });
        // On pressing Camera button
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                takeAPick();
            }
        });
        android.support.v7.app.AlertDialog dialog = alertDialog.create();
        //--Show dialog
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the video picker
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Each returned path is sent as its own type "3" message. finalFile is set just before
            // each send because doSendMessages clears it afterwards.
            List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_VIDEO_PATH");
            for (int i = 0; i < mPaths.size(); i++) {
                finalFile = new File(mPaths.get(i));
                doSendMessages("3", "");
            }
        }
    }
    /*******************************************************************************************
     * Method::              prepareFilePart
     * Description           Modify the image file to required for upload.
     * Result                mulitpart file format
     *********************************************************************************************/

    private MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
    /*******************************************************************************************
     * Method::              getRePart
     * Description           get text part of Multipart request
     * Params:               st - text value of part
     * Result                Request body type
     *********************************************************************************************/

    private RequestBody getRePart(String st) {
        // Wraps a string as a text/plain request body for a multipart request.
        return RequestBody.create(MediaType.parse("text/plain"), st);
    }

    /***********************************************************************************
     **Method : doSendMessages
     **Description : Send text, image or video messages
     **Result : listChat, adapter
     ***********************************************************************************/

    public void doSendMessages(String type, String msg) {
        // When offline, only a toast is shown: nothing is added to the list and finalFile keeps
        // its value.
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.getStringPreference(this, "user_id");
            String toUserId = listConversationObject.getOppUserid();

            List<MultipartBody.Part> parts = new ArrayList<>();
            // A part is built only when a file is set and exists on disk.
            if (finalFile != null && finalFile.exists()) {
                parts.add(prepareFilePart("message_media[]", finalFile));
            }

            Calendar calendar = Calendar.getInstance();
            // Local copy of the outgoing message. It is marked "send", stamped with the current
            // time, and shown before the server has answered.
            ChatModel.ResultDatum data = new ChatModel.ResultDatum();
            data.setType("send");
            data.setMessageCreated(AppGlobal.dateToString(calendar.getTime()));
            data.setMessageTypes(type);
            // The types used here are "1", which carries the typed text; "2", which carries the
            // picked image's path; and "3", which carries the video path plus a thumbnail saved to
            // disk. Types "2" and "3" need finalFile to be set.
            if (type.equalsIgnoreCase("1")) {
                data.setMessageContent(msg);
            } else if (type.equalsIgnoreCase("2")) {
                data.setMediaUrl(finalFile.getAbsolutePath());
            } else if (type.equalsIgnoreCase("3")) {
                // The thumbnail is written as the video file name plus ".jpeg", so "clip.mp4"
                // becomes "clip.mp4.jpeg". storeImage returns "" when the folder cannot be
                // created or the video gives no thumbnail.
                data.setMediaThumb(storeImage(createVideoThumbNail(finalFile.getAbsolutePath()), finalFile.getName()));
                data.setMediaUrl(finalFile.getAbsolutePath());
            }
            // Index 0 is the bottom of the reversed list, so the new message appears last.
            // listChat must already have been created by getChatData.
            listChat.add(0, data);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ChatAdapter(this, listChat, ChatActivity.this);
                rvMessage.setAdapter(adapter);
            }
            edMsg.setText("");

            // The actual upload is left to SendMessageService. The file goes as an absolute path,
            // or as an empty string for text messages.
            Intent sendMsg = new Intent(this, SendMessageService.class);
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
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /***********************************************************************************
     **Method : createVideoThumbNail
     **Description : Create video thumbnail from video file
     **Result : thumbnail
     ***********************************************************************************/

    public Bitmap createVideoThumbNail(String path) {
        // ThumbnailUtils returns null when no frame can be read from the video, and storeImage
        // then returns an empty path.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Saves the bitmap as a full-quality JPEG in the thumbnail folder and returns its path. Write
     * errors are printed, and the path is returned even then.
     */
    private String storeImage(Bitmap image, String mThumbName) {
        File pictureFile = getOutputMediaFile(mThumbName);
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
     * Creates the thumbnail folder when it is missing, and returns null only if that creation
     * fails. The given name gets ".jpeg" appended.
     */
    private File getOutputMediaFile(String mThumbName) {
        File mediaStorageDir = new File(getThumbnailPath(ChatActivity.this));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = new File(mediaStorageDir.getPath(), mThumbName + ".jpeg");
        return mediaFile;
    }

    /**
     * Folder under the external storage root, named after the app package and ending in "/Files".
     * It is static, so any Context can resolve it.
     */
    public static String getThumbnailPath(Context mContext) {
        return Environment.getExternalStorageDirectory().toString() + "/Android/data/" + mContext.getPackageName() + "/Files";
    }

    /**
     * Handles broadcasts matching the filter registered in onCreate and passes their "msgId" extra
     * to doGetMessageDetails. Exceptions are caught and printed, so they do not escape onReceive.
     */
    public class MyWalletReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.brimebex.activity.ChatActivity.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                doGetMessageDetails(intent.getStringExtra("msgId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***********************************************************************************
     **Method : doGetMessageDetails
     **Description : Get message details from server while sending the message using WS
     **Result : listChat, adapter
     ***********************************************************************************/

    public void doGetMessageDetails(String msgId) {
        // Fetches one message by id, puts the server's copy at index 0 and scrolls to it. Rows
        // already in listChat, including any local copy added by doSendMessages, are left as they
        // are.
        if (AppGlobal.isNetwork(this)) {
            String userId = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance().get().getMsgDetails(userId, msgId).enqueue(new Callback<SendMsgModel>() {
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
                                    adapter = new ChatAdapter(ChatActivity.this, listChat, ChatActivity.this);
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
                                    AppGlobal.logoutApp(ChatActivity.this);
                                } else {
                                    Toast.makeText(ChatActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMsgModel> call, Throwable t) {
                    try {
                        Toast.makeText(ChatActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the camera. AppGlobal.PICK_FAILED is the error consumer that receives picker failures.
     */
    private void takeAPick() {
        RxImagePicker.with(ChatActivity.this).requestImage(Sources.CAMERA).subscribe(new Consumer<Uri>() {
            @Override
            public void accept(@NonNull Uri uri) throws Exception {
                // This needs a content URI whose query returns at least one row with the DATA
                // column.
                finalFile = new File(getRealPathFromURI(uri));
                // The send is posted to the UI thread because doSendMessages changes the adapter
                // and the views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(ChatActivity.this, finalFile.getPath(), Toast.LENGTH_SHORT).show();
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
     * Reads the file path from the DATA column of the cursor's first row, and closes the cursor
     * before returning.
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
     * Copies the picked gallery image into a new file from createTempFile, then sends it as a type
     * "2" message on the UI thread.
     */
    private void gallery() {
        try {
            RxImagePicker.with(ChatActivity.this).requestImage(Sources.GALLERY).flatMap(new Function<Uri, ObservableSource<File>>() {
                @Override
                public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                    // Each pick gets a new time-stamped target file, so earlier copies are not
                    // overwritten.
                    return RxImageConverters.uriToFile(ChatActivity.this, uri, createTempFile());
                }
            }).subscribe(new Consumer<File>() {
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
            // Only errors raised while the chain is being built reach this catch. Failures after
            // subscribing go to AppGlobal.PICK_FAILED.
            e.printStackTrace();
        }
    }

    /**
     * Rotates the bitmap to match the EXIF orientation of file f. Only the 90, 180 and 270
     * rotation tags change the image. Flips, transposes and unreadable EXIF leave rotate at 0, and
     * the same bitmap is returned. With ROTATE_90, a 400×300 bitmap becomes 300×400.
     */
    public Bitmap adjustImageOrientation(Bitmap image, File f) {
        ExifInterface exif;
        int rotate = 0;
        try {
            exif = new ExifInterface(f.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // The filter flag smooths the rotated pixels. The result is a new bitmap, and the
            // input bitmap is left unchanged.
            return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        } else {
            return image;
        }
    }

    private File createTempFile() {
        // Uses the app-specific pictures folder with a name based on the current millisecond; for
        // example, 12345 gives "12345_image.jpeg".
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_image.jpeg");
    }

    // Scrolls to the latest message when the soft keyboard is shown
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Runs on every layout pass of the view tree, not only when the keyboard changes.
        @Override
        public void onGlobalLayout() {
            int statusBarHeight = 0;
            int navigationBarHeight = 0;
            // Bar heights come from the platform's dimen resources. When a name is not found, that
            // height stays 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Any height that the bars and the visible frame do not account for is treated as the
            // keyboard. For example, with a root of 1920, a status bar of 72, a navigation bar of
            // 144 and a visible frame of 1704, the difference is 0 and nothing happens. With the
            // keyboard up and a visible frame of 900, the difference is 804, so the list jumps to
            // the newest message.
            int heightDiff = rootView.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + r.height());
            if (heightDiff > 0) {
                if (listChat != null && listChat.size() > 0) {
                    rvMessage.scrollToPosition(0);
                }
            }
        }
    };

}
