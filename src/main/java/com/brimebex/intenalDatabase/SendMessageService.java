/*
 * Sends one chat message in the background. onHandleIntent reads the recipient, message type,
 * text, target table and optional file path from the Intent's extras and hands them to
 * doSendMessages. That method builds a multipart request, with each text field as a text/plain
 * part and any existing file as an image part, and enqueues it through RestClientToken. When the
 * reply's result is true, the message the server returns is stored through DatabaseHelper in the
 * named chat table, which is created first if absent. No network, a null body or a failed call
 * shows a toast instead.
 */
package com.brimebex.intenalDatabase;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.SendMsgModel;
import com.brimebex.webservice.RestClientToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageService extends IntentService {

    /**
     * IntentService needs a no-argument constructor; the name passed up labels its worker thread.
     */
    public SendMessageService() {
        super(SendMessageService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String opp_user_id = intent.getStringExtra("toUserId");
        String msg_types = intent.getStringExtra("type");
        String message = intent.getStringExtra("msg");
        String table_name = intent.getStringExtra("tableName");

        File finalFile = null;
        // The filePath extra must be present: an empty string means no attachment, while a missing
        // extra gives null and the equalsIgnoreCase call throws.
        if (!intent.getStringExtra("filePath").equalsIgnoreCase("")) {
            finalFile = new File(intent.getStringExtra("filePath"));
        }

        doSendMessages(opp_user_id, msg_types, message, finalFile, table_name);
    }

    public void doSendMessages(String opp_user_id, String msg_type, String msg, File finalFile, String table_name) {
        if (AppGlobal.isNetwork(SendMessageService.this)) {

            String user_id = AppGlobal.getStringPreference(SendMessageService.this, "user_id");

            List<MultipartBody.Part> imgList = new ArrayList<>();
            // A path to a file that does not exist sends the message with an empty media list.
            if (finalFile != null && finalFile.exists()) {
                imgList.add(prepareFilePart("message_media[]", finalFile));
            }

            // enqueue is asynchronous, so onHandleIntent returns before the reply arrives.
            new RestClientToken(SendMessageService.this).getInstance().get().getUserSendMsg(getRePart(user_id),
                    getRePart(opp_user_id), getRePart(msg_type), getRePart((AppGlobal.encodeEmoji(msg))), imgList).enqueue(new Callback<SendMsgModel>() {
                @Override
                public void onResponse(Call<SendMsgModel> call, Response<SendMsgModel> response) {
                    try {
                        if (response.body() != null) {
                            // A false result stores nothing and shows no toast.
                            if (response.body().getResult()) {
                                DatabaseHelper db = new DatabaseHelper(SendMessageService.this);
                                if (!db.isTableExists(table_name, true)) {
                                    db.createNewTable(table_name);
                                }
                                db.insertChatRecord(response.body().getResultData(), table_name);
                                db.close();
                            }
                        } else {
                            Toast.makeText(SendMessageService.this, SendMessageService.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SendMsgModel> call, Throwable t) {
                    try {
                        Toast.makeText(SendMessageService.this, SendMessageService.this.getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(SendMessageService.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    private MultipartBody.Part prepareFilePart(String partName, File file) {

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private RequestBody getRePart(String st) {
        return RequestBody.create(MediaType.parse("text/plain"), st);
    }

}
