/*
 * Binds a list of chat messages into two-sided bubbles. Each row is inflated from one layout that
 * holds both a left and a right variant. onBindViewHolder reads the message's direction and type,
 * shows the matching side and content block, fills in text, time or media, and hides the other
 * views. Taps on media views go through clickEventAll, which passes image and video rows to the
 * OnPlayVideoMessage listener. The adapter holds the caller's list by reference and reads it by
 * position, so the owner must call the notify methods after changing it.
 */
package com.brimebex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.ChatModel;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    /**
     * Shared with the caller by reference; the item at each index drives one row, and getItemCount
     * returns its size.
     */
    ArrayList<ChatModel.ResultDatum> listData;
    Context mContext;
    /**
     * Null unless the three-argument constructor is used; when it is null, the check in
     * clickEventAll drops media taps.
     */
    OnPlayVideoMessage listener;

    public interface OnPlayVideoMessage {
        /**
         * position is the adapter index captured at bind time; messageType is the raw type string,
         * "2" or "3", so the receiver can tell an image from a video.
         */
        void onPlayVideo(int position, String messageType);
    }

    public ChatAdapter(Context context) {
        this.mContext = context;
    }

    public ChatAdapter(Context context, ArrayList<ChatModel.ResultDatum> list) {
        this.listData = list;
        this.mContext = context;
    }

    public ChatAdapter(Context context, ArrayList<ChatModel.ResultDatum> list, OnPlayVideoMessage listener) {
        this.mContext = context;
        this.listData = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing the
        // parent still lets the XML layout params apply.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat, viewGroup, false));
    }

    /**
     * Holds the views of both bubble sides; binding toggles visibility instead of using separate
     * view types, so one holder serves both sent and received messages.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvLeftMsg, tvLeftTime, tvRightMsg, tvRightTime;
        LinearLayout lvLeft, lvRight, lvTypeOne, lvTypeTwo;
        RoundedImageView imLeft, imRight;
        ImageView imPlayLeft, imPlayRight;
        ProgressBar pLeft, pRight;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLeftMsg = itemView.findViewById(R.id.tv_ItemChat_Left_Msg);
            tvLeftTime = itemView.findViewById(R.id.tv_ItemChat_Left_Time);
            tvRightMsg = itemView.findViewById(R.id.tv_ItemChat_Right_Msg);
            tvRightTime = itemView.findViewById(R.id.tv_ItemChat_Right_Time);
            lvLeft = itemView.findViewById(R.id.linear_ItemChat_Left);
            lvRight = itemView.findViewById(R.id.linear_ItemChat_right);
            lvTypeOne = itemView.findViewById(R.id.linear_ItemChat_TypeOne);
            lvTypeTwo = itemView.findViewById(R.id.linear_ItemChat_TypeTwo);
            imLeft = itemView.findViewById(R.id.image_ItemChat_DP_Left);
            imRight = itemView.findViewById(R.id.image_ItemChat_DP_Right);
            imPlayLeft = itemView.findViewById(R.id.image_ItemChat_Left_Play);
            imPlayRight = itemView.findViewById(R.id.image_ItemChat_Right_Play);
            pLeft = itemView.findViewById(R.id.progress_Left);
            pRight = itemView.findViewById(R.id.progress_Right);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        // Type "send", in any letter case, draws the message on the right; any other value falls
        // to the left branch.
        if (listData.get(position).getType().equalsIgnoreCase("send")) {
            // Only the time on the active side is filled and shown, and the other is hidden, so a
            // recycled row does not show a stale time.
            myViewHolder.tvRightTime.setText(AppGlobal.formateDates(listData.get(position).getMessageCreated()));
            myViewHolder.tvRightTime.setVisibility(View.VISIBLE);
            myViewHolder.tvLeftTime.setVisibility(View.GONE);
            // Message type "1" is text: the text block is shown and the media block is hidden.
            if (listData.get(position).getMessageTypes().equalsIgnoreCase("1")) {
                myViewHolder.lvTypeOne.setVisibility(View.VISIBLE);
                myViewHolder.lvTypeTwo.setVisibility(View.GONE);
                myViewHolder.lvLeft.setVisibility(View.GONE);
                myViewHolder.lvRight.setVisibility(View.VISIBLE);
                myViewHolder.tvRightMsg.setText(AppGlobal.decodeEmoji(listData.get(position).getMessageContent()));
            } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("2")) {
                // Type "2" is an image: the media block shows the right picture with its progress
                // bar, and both play icons stay hidden.
                myViewHolder.lvTypeOne.setVisibility(View.GONE);
                myViewHolder.lvTypeTwo.setVisibility(View.VISIBLE);
                myViewHolder.imRight.setVisibility(View.VISIBLE);
                myViewHolder.imLeft.setVisibility(View.GONE);
                myViewHolder.pLeft.setVisibility(View.GONE);
                myViewHolder.pRight.setVisibility(View.VISIBLE);
                myViewHolder.imPlayRight.setVisibility(View.GONE);
                myViewHolder.imPlayLeft.setVisibility(View.GONE);
                // For images the full media URL is loaded, and the right-side progress bar is
                // handed to the loader.
                AppGlobal.setImageSingle(mContext, myViewHolder.imRight, listData.get(position).getMediaUrl(), myViewHolder.pRight);
            } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("3")) {
                // Type "3" is a video: it uses the same layout as an image, but the play icon over
                // the picture is shown and the thumbnail URL is loaded instead of the media URL.
                myViewHolder.lvTypeOne.setVisibility(View.GONE);
                myViewHolder.lvTypeTwo.setVisibility(View.VISIBLE);
                myViewHolder.imRight.setVisibility(View.VISIBLE);
                myViewHolder.imLeft.setVisibility(View.GONE);
                myViewHolder.pLeft.setVisibility(View.GONE);
                myViewHolder.pRight.setVisibility(View.VISIBLE);
                myViewHolder.imPlayRight.setVisibility(View.VISIBLE);
                myViewHolder.imPlayLeft.setVisibility(View.GONE);
                AppGlobal.setImageSingle(mContext, myViewHolder.imRight, listData.get(position).getMediaThumb(), myViewHolder.pRight);
            }
        } else {
            // Messages that are not sent mirror the sent branch, with left and right swapped.
            myViewHolder.tvLeftTime.setText(AppGlobal.formateDates(listData.get(position).getMessageCreated()));
            myViewHolder.tvRightTime.setVisibility(View.GONE);
            myViewHolder.tvLeftTime.setVisibility(View.VISIBLE);
            if (listData.get(position).getMessageTypes().equalsIgnoreCase("1")) {
                myViewHolder.lvTypeOne.setVisibility(View.VISIBLE);
                myViewHolder.lvTypeTwo.setVisibility(View.GONE);
                myViewHolder.tvLeftMsg.setText(AppGlobal.decodeEmoji(listData.get(position).getMessageContent()));
                myViewHolder.lvLeft.setVisibility(View.VISIBLE);
                myViewHolder.lvRight.setVisibility(View.GONE);
            } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("2")) {
                myViewHolder.lvTypeOne.setVisibility(View.GONE);
                myViewHolder.lvTypeTwo.setVisibility(View.VISIBLE);
                myViewHolder.imRight.setVisibility(View.GONE);
                myViewHolder.imLeft.setVisibility(View.VISIBLE);
                myViewHolder.pLeft.setVisibility(View.VISIBLE);
                myViewHolder.pRight.setVisibility(View.GONE);
                myViewHolder.imPlayRight.setVisibility(View.GONE);
                myViewHolder.imPlayLeft.setVisibility(View.GONE);
                AppGlobal.setImageSingle(mContext, myViewHolder.imLeft, listData.get(position).getMediaUrl(), myViewHolder.pLeft);
            } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("3")) {
                myViewHolder.lvTypeOne.setVisibility(View.GONE);
                myViewHolder.lvTypeTwo.setVisibility(View.VISIBLE);
                myViewHolder.imRight.setVisibility(View.GONE);
                myViewHolder.imLeft.setVisibility(View.VISIBLE);
                myViewHolder.pLeft.setVisibility(View.VISIBLE);
                myViewHolder.pRight.setVisibility(View.GONE);
                myViewHolder.imPlayRight.setVisibility(View.GONE);
                myViewHolder.imPlayLeft.setVisibility(View.VISIBLE);
                AppGlobal.setImageSingle(mContext, myViewHolder.imLeft, listData.get(position).getMediaThumb(), myViewHolder.pLeft);
            }
        }

        // Listeners are reassigned on every bind, so a recycled holder calls back with its new
        // position; all four media views route to the same handler.
        myViewHolder.imLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEventAll(position);
            }
        });

        myViewHolder.imRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEventAll(position);
            }
        });

        myViewHolder.imPlayLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEventAll(position);
            }
        });

        myViewHolder.imPlayRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEventAll(position);
            }
        });
    }

    /**
     * Filters taps by message type: for "2" or "3" it calls onPlayVideo with the position and
     * type; for "1" or any other type, or when no listener was given, it does nothing. Example:
     * tapping a photo at position 4 calls onPlayVideo(4, "2").
     */
    public void clickEventAll(int position) {
        if (listData.get(position).getMessageTypes().equalsIgnoreCase("2") || listData.get(position).getMessageTypes().equalsIgnoreCase("3")) {
            if (listener != null) {
                listener.onPlayVideo(position, listData.get(position).getMessageTypes());
            }
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
