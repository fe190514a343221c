/*
 * Shows the user's conversation list. On each resume it loads stored conversations from the local
 * database into a RecyclerView, then asks the server for the list, saves each returned record to
 * the database and reloads from it. While the view exists, a broadcast receiver reruns the same
 * server fetch whenever the PROCESS_RESPONSE action arrives. Tapping a row opens ChatActivity with
 * that row's conversation.
 */
package com.brimebex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.activity.ChatActivity;
import com.brimebex.adapter.MessageAdapter;
import com.brimebex.constants.AppGlobal;
import com.brimebex.intenalDatabase.DatabaseHelper;
import com.brimebex.model.ConversationModel;
import com.brimebex.webservice.RestClientToken;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMessage extends Fragment implements MessageAdapter.OnMessageClick {

    RecyclerView rvMsgNew, rvMsgOld;
    MyWalletReceiver receiver;
    /**
     * Replaced with a new list on every database read. The adapter is built from this same list,
     * so tap positions index into it directly.
     */
    ArrayList<ConversationModel.ResultDatum> listConversation;
    MessageAdapter  adapterOld;
    /**
     * Static flag that is non-empty only between onStart and onDestroyView, and empty otherwise.
     */
    public static String fragmentMessage = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.changeIcons(4);
        // The receiver is registered once per view creation and unregistered in onDestroyView, so
        // its lifetime follows the view rather than the fragment.
        IntentFilter myfilter = new IntentFilter(MyWalletReceiver.PROCESS_RESPONSE);
        myfilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyWalletReceiver();
        getActivity().registerReceiver(receiver, myfilter);
        init(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentMessage = "Test";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentMessage = "";
        // Must stay paired with registerReceiver in onViewCreated, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    private void init(View view) {
        rvMsgNew = view.findViewById(R.id.recyclerView_Message_New);
        rvMsgNew.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMsgNew.setNestedScrollingEnabled(false);

        rvMsgOld = view.findViewById(R.id.recyclerView_Message_Old);
        rvMsgOld.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMsgOld.setNestedScrollingEnabled(false);
    }

    public void getConversation(){
        // The database read runs on a background thread. onPostExecute then touches the
        // RecyclerView on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                DatabaseHelper db = new DatabaseHelper(getActivity());
                // adapterOld is cleared here, so each completed load reaches the null branch below
                // and attaches a new adapter over the freshly read list.
                adapterOld = null;
                listConversation = new ArrayList<>();
                listConversation = db.getAllConversation();
                db.close();
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An empty result leaves whatever adapter is already attached untouched.
                if (listConversation.size() > 0){
                    if(adapterOld == null){
                        adapterOld = new MessageAdapter(getActivity(), listConversation, FragmentMessage.this);
                        rvMsgNew.setAdapter(adapterOld);
                    } else {
                        adapterOld.notifyDataSetChanged();
                    }
                }

            }
        }.execute();
    }

    @Override
    public void setOnMessageClick(int position) {
        // An out-of-range position or other failure is logged instead of crashing the screen.
        try {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userData", listConversation.get(position));
            startActivity(intent);
        } catch (Exception e){
            Log.e("FCUK","Error : "+e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Local data is shown first. The server call may then store fresh records and call
        // getConversation again to redisplay them.
        getConversation();
        doGetConversation();
    }

    public void doGetConversation(){
        if (AppGlobal.isNetwork(getActivity())){
            String userID = AppGlobal.getStringPreference(getActivity(), "user_id");
            // The call is enqueued asynchronously, and Retrofit on Android delivers the callbacks
            // on the main thread, so they can update views directly.
            new RestClientToken(getActivity()).getInstance().get().getUserConversation(userID).enqueue(new Callback<ConversationModel>() {
                @Override
                public void onResponse(Call<ConversationModel> call, Response<ConversationModel> response) {
                    try {
                        if (response.body() != null){
                            if (response.body().getResult()){
                                // Each returned record is inserted before the list is reread. An
                                // empty server list hides the RecyclerView.
                                if (response.body().getResultData().size() > 0){
                                    DatabaseHelper db = new DatabaseHelper(getActivity());
                                    for (int i=0; i<response.body().getResultData().size(); i++){
                                        ConversationModel.ResultDatum convData = response.body().getResultData().get(i);
                                        db.insertConversationRecord(convData);
                                    }
                                    db.close();
                                    getConversation();
                                    rvMsgNew.setVisibility(View.VISIBLE);
                                } else {
                                    rvMsgNew.setVisibility(View.GONE);
                                }

                            } else {
                                // A result code of 3 logs the user out. Any other failure shows
                                // the server's message.
                                if (response.body().getResponseCode() == 3){
                                    AppGlobal.logoutApp(getActivity());
                                }else {
                                    Toast.makeText(getActivity(), response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Retrofit returns a null body for unsuccessful HTTP responses, which
                            // is reported with the generic timeout message.
                            Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ConversationModel> call, Throwable t) {
                    try {
                        Toast.makeText(getActivity(), getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner receiver tied to this fragment instance. It only triggers a server refresh and ignores
     * the intent's contents.
     */
    public class MyWalletReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.brimebex.fragment.FragmentMessage.intent.action.PROCESS_RESPONSE";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                doGetConversation();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
