/*
 * Stores chat data in a local SQLite database. One fixed table holds a summary row for each
 * conversation. Separate tables, created on demand under names the caller supplies, hold each
 * conversation's messages and share one set of TEXT columns. Both insert methods first call the
 * matching lookup method with the row's key (the opposite user id for summaries, the message id
 * for messages), then update or insert and store the outcome in the shared count field. The read
 * methods map each cursor row back into model objects column by column, and the insert and
 * table-creation methods close the database when done.
 */
package com.brimebex.intenalDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brimebex.model.ChatModel;
import com.brimebex.model.ConversationModel.Chat;
import com.brimebex.model.ConversationModel.ResultDatum;

import java.util.ArrayList;

/**
 * Every method gets its own database handle from SQLiteOpenHelper instead of keeping one in a
 * field. While the helper's database is open, repeated getWritableDatabase calls return the same
 * instance, which lets the insert methods call a lookup method in the middle of a write.
 */
@SuppressWarnings("unused")
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used only by deleteDatabse, which removes the database file through the context.
     */
    Context context;
    /**
     * Holds the result of the last insert or update and is what both insert methods return; a
     * failed write sets it to -1.
     */
    long count = 0;

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name of the database, used both by the constructor and by deleteDatabse, so the two
     * always refer to the same file.
     */
    public static final String DATABASE_CONTACTAPP = "fcuk_dating";
    /**
     * Name of the one table created in onCreate; chat tables get their names from callers.
     */
    public static final String TABLE_CONVERSATION = "conversaion_list";

    /**
     * Columns of the conversation table; the opposite user id column is the key
     * insertConversationRecord matches on.
     */
    public static final String KEY_CONVERSATION_USER_ID = "conversation_user_id";
    public static final String KEY_CONVERSATION_USER_NAME = "conversation_user_name";
    public static final String KEY_CONVERSATION_USER_IMAGE = "conversation_user_image";
    public static final String KEY_CONVERSATION_USER_THUMB = "conversation_user_thumb";
    public static final String KEY_CONVERSATION_OPP_USERID = "conversation_opp_userid";
    public static final String KEY_CONVERSATION_TOTAL_UNREAD = "conversation_total_unread";
    public static final String KEY_CONVERSATION_TYPE = "conversation_type";
    public static final String KEY_CONVERSATION_MSG_TYPE = "conversation_msg_type";
    public static final String KEY_CONVERSATION_MSG_CREATE = "conversation_msg_create";
    public static final String KEY_CONVERSATION_MSG_CONTENT = "conversation_msg_content";

    /**
     * Columns shared by every chat table built in createNewTable; the message id column is the key
     * insertChatRecord matches on.
     */
    public static final String KEY_CHAT_OPP_USERID = "chat_opp_userid";
    public static final String KEY_CHAT_USER_NAME = "chat_user_name";
    public static final String KEY_CHAT_USER_IMAGE = "chat_user_image";
    public static final String KEY_CHAT_USER_THUMB = "chat_user_thumb";
    public static final String KEY_CHAT_MSG_ID = "chat_msg_id";
    public static final String KEY_CHAT_USER_ID = "chat_user_id";
    public static final String KEY_CHAT_MSG_CONTENT = "chat_msg_content";
    public static final String KEY_CHAT_MEDIA_URL = "chat_media_url";
    public static final String KEY_CHAT_MEDIA_THUMB = "chat_media_thumb";
    public static final String KEY_CHAT_MSG_TYPE = "chat_msg_type";
    public static final String KEY_CHAT_IS_READ = "chat_is_read";
    public static final String KEY_CHAT_MSG_CREATE = "chat_msg_create";
    public static final String KEY_CHAT_MSG_UPDATE = "chat_msg_update";
    public static final String KEY_CHAT_TYPE = "chat_type";

    /**
     * No database is opened here; SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase or getReadableDatabase call, running onCreate if the file is new.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_CONTACTAPP, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs once, when the database file is first created, and makes only the conversation table.
     * No primary key or unique constraint is declared, so keeping one row per opposite user
     * depends on insertConversationRecord checking before it inserts.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_CONVERSATION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONVERSATION + "(" + KEY_CONVERSATION_USER_ID + " TEXT," + KEY_CONVERSATION_USER_NAME + " TEXT,"
                + KEY_CONVERSATION_USER_IMAGE + " TEXT," + KEY_CONVERSATION_USER_THUMB + " TEXT," + KEY_CONVERSATION_MSG_TYPE + " TEXT,"
                + KEY_CONVERSATION_OPP_USERID + " TEXT," + KEY_CONVERSATION_TOTAL_UNREAD + " TEXT," + KEY_CONVERSATION_TYPE + " TEXT,"
                + KEY_CONVERSATION_MSG_CREATE + " TEXT," + KEY_CONVERSATION_MSG_CONTENT + " TEXT" + ")";

        db.execSQL(CREATE_CONVERSATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the conversation table is dropped and rebuilt, losing its rows; chat tables made by
        // createNewTable stay as they are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
        onCreate(db);
    }

    /**
     * Insert Conversation Into Table
     */
    public int insertConversationRecord(ResultDatum recordsArray) {

        // The lookup below reuses this same open instance. Example: with no row for the opposite
        // user, db.insert returns the new rowid (1 for the first row ever); with a row present,
        // db.update returns how many rows it changed, 1 if one row matched.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CONVERSATION_USER_ID, recordsArray.getUserId());
            values.put(KEY_CONVERSATION_USER_NAME, recordsArray.getUserName());
            values.put(KEY_CONVERSATION_USER_IMAGE, recordsArray.getUserImage());
            values.put(KEY_CONVERSATION_USER_THUMB, recordsArray.getUserThumb());
            // Only the first chat entry is kept, as a preview of message type and text; if that
            // entry is missing, get(0) throws, the catch runs and the method returns -1.
            values.put(KEY_CONVERSATION_MSG_TYPE, recordsArray.getChatdata().get(0).getMessageTypes());
            values.put(KEY_CONVERSATION_OPP_USERID, recordsArray.getOppUserid());
            values.put(KEY_CONVERSATION_TOTAL_UNREAD, recordsArray.getTotalUnread());
            values.put(KEY_CONVERSATION_TYPE, recordsArray.getType());
            values.put(KEY_CONVERSATION_MSG_CREATE, recordsArray.getMessageCreated());
            values.put(KEY_CONVERSATION_MSG_CONTENT, recordsArray.getChatdata().get(0).getMessageContent());

            // A non-null result from getConversationObject means a row for this opposite user
            // already exists, so it is overwritten rather than duplicated.
            if (getConversationObject(KEY_CONVERSATION_OPP_USERID, recordsArray.getOppUserid()) != null)
                count = db.update(TABLE_CONVERSATION, values, KEY_CONVERSATION_OPP_USERID + "=?", new String[]{recordsArray.getOppUserid()});
            else
                count = db.insert(TABLE_CONVERSATION, null, values);

        } catch (Exception e) {
            Log.e("Pleez", "Error update : " + e.toString());
            // -1 is also what db.insert itself returns on failure, so callers see one failure
            // value either way.
            count = -1;
        } finally {
            // Because the database is closed here, the next call reopens it through
            // getWritableDatabase.
            db.close();
        }

        // The long rowid or row count is narrowed to int for the caller.
        return (int) count;

    }

    /**
     * Get All Conversation List
     */
    public ArrayList<ResultDatum> getAllConversation() {

        // Builds one ResultDatum per row with no ORDER BY, so the list follows SQLite's scan
        // order. The stored message content becomes a one-element chat list, matching the single
        // entry insertConversationRecord kept. The message type is set on the conversation object
        // itself rather than on that chat entry.
        ResultDatum conversationObject = null;
        ArrayList<ResultDatum> conversationList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_CONVERSATION;
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // On an empty table moveToFirst returns false and an empty list is returned.
            if (c.moveToFirst()) {
                do {
                    conversationObject = new ResultDatum();
                    conversationObject.setUserId(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_ID)));
                    conversationObject.setUserName(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_NAME)));
                    conversationObject.setUserImage(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_IMAGE)));
                    conversationObject.setUserThumb(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_THUMB)));
                    conversationObject.setMessageTypes(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_TYPE)));
                    conversationObject.setOppUserid(c.getString(c.getColumnIndex(KEY_CONVERSATION_OPP_USERID)));
                    conversationObject.setTotalUnread(c.getString(c.getColumnIndex(KEY_CONVERSATION_TOTAL_UNREAD)));
                    conversationObject.setType(c.getString(c.getColumnIndex(KEY_CONVERSATION_TYPE)));
                    conversationObject.setMessageCreated(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_CREATE)));

                    ArrayList<Chat> chatObject = new ArrayList<>();
                    chatObject.add(new Chat(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_CONTENT))));

                    conversationObject.setChatdata(chatObject);

                    conversationList.add(conversationObject);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // An exception part way through still returns the rows already added.
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database stays open for other calls.
            c.close();
        }

        return conversationList;
    }

    /**
     * Get Conversation Object
     */
    public ResultDatum getConversationObject(String feildname, String feildValue) {

        // Returns null when no row matches, which insertConversationRecord reads as the signal to
        // insert instead of update. The column name is joined into the SQL text, while the value
        // is bound through the ? placeholder.
        ResultDatum conversationObject = null;
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CONVERSATION + " WHERE " + feildname + "= ?";

        try {

            c = db.rawQuery(selectQuery, new String[]{feildValue});

            if (c.getCount() > 0) {

                conversationObject = new ResultDatum();
                // If several rows share the value, only the first row the cursor returns is read.
                c.moveToFirst();
                conversationObject.setUserId(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_ID)));
                conversationObject.setUserName(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_NAME)));
                conversationObject.setUserImage(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_IMAGE)));
                conversationObject.setUserThumb(c.getString(c.getColumnIndex(KEY_CONVERSATION_USER_THUMB)));
                conversationObject.setMessageTypes(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_TYPE)));
                conversationObject.setOppUserid(c.getString(c.getColumnIndex(KEY_CONVERSATION_OPP_USERID)));
                conversationObject.setTotalUnread(c.getString(c.getColumnIndex(KEY_CONVERSATION_TOTAL_UNREAD)));
                conversationObject.setType(c.getString(c.getColumnIndex(KEY_CONVERSATION_TYPE)));
                conversationObject.setMessageCreated(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_CREATE)));

                ArrayList<Chat> chatObject = new ArrayList<>();
                chatObject.add(new Chat(c.getString(c.getColumnIndex(KEY_CONVERSATION_MSG_CONTENT))));

                conversationObject.setChatdata(chatObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return conversationObject;
    }

    /**
     * Deletes the whole database file, so the conversation table and every chat table are removed
     * together.
     */
    public void deleteDatabse() {
        context.deleteDatabase(DatabaseHelper.DATABASE_CONTACTAPP);
    }

    /**
     * Insert Chat Into Table
     */
    public int insertChatRecord(ChatModel.ResultDatum recordsArray, String tableName) {

        // Same upsert as insertConversationRecord, but within the chat table named by tableName
        // and keyed on message id. The table has to exist already; SendMessageService checks
        // isTableExists and calls createNewTable before calling this.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_CHAT_OPP_USERID, recordsArray.getOppUserid());
            values.put(KEY_CHAT_USER_NAME, recordsArray.getUserName());
            values.put(KEY_CHAT_USER_IMAGE, recordsArray.getUserImage());
            values.put(KEY_CHAT_USER_THUMB, recordsArray.getUserThumb());
            values.put(KEY_CHAT_MSG_ID, recordsArray.getMessageId());
            values.put(KEY_CHAT_USER_ID, recordsArray.getUserId());
            values.put(KEY_CHAT_MSG_CONTENT, recordsArray.getMessageContent());
            values.put(KEY_CHAT_MEDIA_URL, recordsArray.getMediaUrl());
            values.put(KEY_CHAT_MEDIA_THUMB, recordsArray.getMediaThumb());
            values.put(KEY_CHAT_MSG_TYPE, recordsArray.getMessageTypes());
            values.put(KEY_CHAT_IS_READ, recordsArray.getIsRead());
            values.put(KEY_CHAT_MSG_CREATE, recordsArray.getMessageCreated());
            values.put(KEY_CHAT_MSG_UPDATE, recordsArray.getMessageUpdated());
            values.put(KEY_CHAT_TYPE, recordsArray.getType());

            // If the table is missing, the query in getChatObject throws and that method returns
            // null, so this branch goes to db.insert. SQLiteDatabase.insert then catches the SQL
            // error and returns -1.
            if (getChatObject(KEY_CHAT_MSG_ID, recordsArray.getMessageId(), tableName) != null)
                count = db.update(tableName, values, KEY_CHAT_MSG_ID + "=?", new String[]{recordsArray.getMessageId()});
            else
                count = db.insert(tableName, null, values);

        } catch (Exception e) {
            Log.e("Pleez", "Error update : " + e.toString());
            count = -1;
        } finally {
            db.close();
        }

        return (int) count;

    }

    /**
     * Get Chat Object
     */
    public ChatModel.ResultDatum getChatObject(String feildname, String feildValue, String tableName) {

        // Reads one message row from the given chat table. It returns null when nothing matches or
        // when the query fails, for example because the table does not exist.
        ChatModel.ResultDatum chatObject = null;
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + feildname + "= ?";

        try {

            c = db.rawQuery(selectQuery, new String[]{feildValue});

            if (c.getCount() > 0) {

                chatObject = new ChatModel.ResultDatum();
                c.moveToFirst();
                chatObject.setOppUserid(c.getString(c.getColumnIndex(KEY_CHAT_OPP_USERID)));
                chatObject.setUserName(c.getString(c.getColumnIndex(KEY_CHAT_USER_NAME)));
                chatObject.setUserImage(c.getString(c.getColumnIndex(KEY_CHAT_USER_IMAGE)));
                chatObject.setUserThumb(c.getString(c.getColumnIndex(KEY_CHAT_USER_THUMB)));
                chatObject.setMessageId(c.getString(c.getColumnIndex(KEY_CHAT_MSG_ID)));
                chatObject.setUserId(c.getString(c.getColumnIndex(KEY_CHAT_USER_ID)));
                chatObject.setMessageContent(c.getString(c.getColumnIndex(KEY_CHAT_MSG_CONTENT)));
                chatObject.setMediaUrl(c.getString(c.getColumnIndex(KEY_CHAT_MEDIA_URL)));
                chatObject.setMediaThumb(c.getString(c.getColumnIndex(KEY_CHAT_MEDIA_THUMB)));
                chatObject.setMessageTypes(c.getString(c.getColumnIndex(KEY_CHAT_MSG_TYPE)));
                chatObject.setIsRead(c.getString(c.getColumnIndex(KEY_CHAT_IS_READ)));
                chatObject.setMessageCreated(c.getString(c.getColumnIndex(KEY_CHAT_MSG_CREATE)));
                chatObject.setMessageUpdated(c.getString(c.getColumnIndex(KEY_CHAT_MSG_UPDATE)));
                chatObject.setType(c.getString(c.getColumnIndex(KEY_CHAT_TYPE)));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // c is still null when rawQuery itself threw, so the close is guarded.
            if (c != null) {
                c.close();
            }
        }

        return chatObject;
    }

    /**
     * Get All Chat Messages
     */
    public ArrayList<ChatModel.ResultDatum> getAllChatList(String tableName, String page) {

        // Returns one page of up to ten messages, newest first by the text of the created column.
        ChatModel.ResultDatum chatObject = null;
        ArrayList<ChatModel.ResultDatum> chatList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // page must hold a decimal integer; otherwise parseInt throws NumberFormatException here,
        // outside the try, and the exception reaches the caller.
        int x = Integer.parseInt(page);
        // For pages above 1 the offset is x - 10; page "3" gives x = 30 and LIMIT 20,10, which
        // returns rows 21 to 30.
        x = x * 10;

        // SQLite reads "LIMIT a,b" as offset a, count b; page "1" becomes LIMIT 0,10, the ten
        // newest rows, and page "2" LIMIT 10,10. The column is TEXT, so DESC sorts by text, not by
        // time value.
        String selectQuery = "SELECT * FROM " + tableName + " ORDER BY " + KEY_CHAT_MSG_CREATE + " DESC LIMIT " + (page.equalsIgnoreCase("1") ? "0" : x - 10) + ",10";
        // This call is also outside the try, so a missing table makes rawQuery throw to the caller
        // instead of returning an empty list.
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // An offset past the last row yields no rows, and an empty list is returned.
            if (c.moveToFirst()) {
                do {
                    chatObject = new ChatModel.ResultDatum();

                    chatObject.setOppUserid(c.getString(c.getColumnIndex(KEY_CHAT_OPP_USERID)));
                    chatObject.setUserName(c.getString(c.getColumnIndex(KEY_CHAT_USER_NAME)));
                    chatObject.setUserImage(c.getString(c.getColumnIndex(KEY_CHAT_USER_IMAGE)));
                    chatObject.setUserThumb(c.getString(c.getColumnIndex(KEY_CHAT_USER_THUMB)));
                    chatObject.setMessageId(c.getString(c.getColumnIndex(KEY_CHAT_MSG_ID)));
                    chatObject.setUserId(c.getString(c.getColumnIndex(KEY_CHAT_USER_ID)));
                    chatObject.setMessageContent(c.getString(c.getColumnIndex(KEY_CHAT_MSG_CONTENT)));
                    chatObject.setMediaUrl(c.getString(c.getColumnIndex(KEY_CHAT_MEDIA_URL)));
                    chatObject.setMediaThumb(c.getString(c.getColumnIndex(KEY_CHAT_MEDIA_THUMB)));
                    chatObject.setMessageTypes(c.getString(c.getColumnIndex(KEY_CHAT_MSG_TYPE)));
                    chatObject.setIsRead(c.getString(c.getColumnIndex(KEY_CHAT_IS_READ)));
                    chatObject.setMessageCreated(c.getString(c.getColumnIndex(KEY_CHAT_MSG_CREATE)));
                    chatObject.setMessageUpdated(c.getString(c.getColumnIndex(KEY_CHAT_MSG_UPDATE)));
                    chatObject.setType(c.getString(c.getColumnIndex(KEY_CHAT_TYPE)));

                    chatList.add(chatObject);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return chatList;
    }

    /**
     * Create New Table For Chat
     */
    public void createNewTable(String tableName) {
        // IF NOT EXISTS makes repeat calls with the same name do nothing. The table name is joined
        // straight into the SQL text, so it must be a valid SQLite identifier.
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_CONVERSATION = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + KEY_CHAT_OPP_USERID + " TEXT," + KEY_CHAT_USER_NAME + " TEXT,"
                + KEY_CHAT_USER_IMAGE + " TEXT," + KEY_CHAT_USER_THUMB + " TEXT," + KEY_CHAT_MSG_ID + " TEXT,"
                + KEY_CHAT_USER_ID + " TEXT," + KEY_CHAT_MSG_CONTENT + " TEXT," + KEY_CHAT_MEDIA_URL + " TEXT,"
                + KEY_CHAT_MEDIA_THUMB + " TEXT," + KEY_CHAT_MSG_TYPE + " TEXT," + KEY_CHAT_IS_READ + " TEXT,"
                + KEY_CHAT_MSG_CREATE + " TEXT," + KEY_CHAT_MSG_UPDATE + " TEXT," + KEY_CHAT_TYPE + " TEXT" + ")";
        db.execSQL(CREATE_CONVERSATION);
        // The database is closed after the table is created, so the next call reopens it.
        db.close();
    }

    /**
     * Check Is Table Already Exit Or Not
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        // Looks the name up in sqlite_master, whose tbl_name holds the table's own name for both
        // the table row and any index rows on it. DISTINCT folds those into one row, so a count
        // above zero means the table exists.
        SQLiteDatabase mDatabase = getReadableDatabase();
        // When openDb is true and the handle is not read-only, it is closed and fetched again, so
        // the query runs on a freshly opened connection.
        if(openDb) {
            if(mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = getReadableDatabase();
            }
            if(!mDatabase.isReadOnly()) {
                mDatabase.close();
                mDatabase = getReadableDatabase();
            }
        }

        // The = comparison is case-sensitive, so the name must match the case used when
        // createNewTable made the table.
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        // No matching name gives false, after the cursor has been closed.
        return false;
    }

}
