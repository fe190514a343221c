/*
 * Lists chat conversations, one row per entry, showing the other user's name in a gradient, a
 * preview of the last message, an unread marker and an avatar. Tapping a row passes its position
 * to the OnMessageClick listener, if one was given. The list is held by reference, so changes to
 * it must be followed by notify calls.
 */
package com.brimebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.ConversationModel;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    ArrayList<ConversationModel.ResultDatum> listData;
    Context mContext;
    /**
     * Null unless the three-argument constructor is used; with no listener, taps on rows are
     * ignored.
     */
    OnMessageClick listener;
    boolean bHide = false;

    public interface OnMessageClick {
        void setOnMessageClick(int position);
    }

    public MessageAdapter(Context context) {
        this.mContext = context;
    }

    public MessageAdapter(Context context, ArrayList<ConversationModel.ResultDatum> list) {
        this.listData = list;
        this.mContext = context;
    }

    public MessageAdapter(Context context, ArrayList<ConversationModel.ResultDatum> list, OnMessageClick listener) {
        this.mContext = context;
        this.listData = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_conversation, viewGroup, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvNewOld, tvMsg;
        ImageView imStatus, imDP;
        LinearLayout lvMain;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_ItemListMessage_title);
            tvNewOld = itemView.findViewById(R.id.tv_ItemListMessage_OldNew);
            tvMsg = itemView.findViewById(R.id.tv_ItemListMessage_Msg);
            imStatus = itemView.findViewById(R.id.image_ItemListMessage_StatusMsg);
            imDP = itemView.findViewById(R.id.image_ItemConversation_DP);
            lvMain = itemView.findViewById(R.id.linear_ItemListMessage_Main);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        // Uses the same title gradient as the feed cards: two colors from (250, 20) to the origin,
        // clamped, set as the shader of the title's paint.
        int[] color = new int[]{mContext.getResources().getColor(R.color.start_color), mContext.getResources().getColor(R.color.end_color)};
        float pos[] = {0f, 1.0f};
        Shader.TileMode tile_mode = Shader.TileMode.CLAMP;
        LinearGradient lin_grad = new LinearGradient(250f, 20f, 0f, 0f, color, pos, tile_mode);
        myViewHolder.tvTitle.getPaint().setShader(lin_grad);
        myViewHolder.tvTitle.setText("@" + listData.get(position).getUserName());
        // The preview depends on the type string. "1" shows the decoded text of the first entry in
        // getChatdata(), which must then be non-empty; "2" and "3" show the fixed words "Image"
        // and "Video".
        if (listData.get(position).getMessageTypes().equalsIgnoreCase("1")) {
            myViewHolder.tvMsg.setText(AppGlobal.decodeEmoji(listData.get(position).getChatdata().get(0).getMessageContent()));
        } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("2")) {
            myViewHolder.tvMsg.setText("Image");
        } else if (listData.get(position).getMessageTypes().equalsIgnoreCase("3")) {
            myViewHolder.tvMsg.setText("Video");
        }
        // A total unread of exactly "0" shows the status icon and black preview text; any other
        // value, "3" for example, hides the icon and uses the other color.
        if (listData.get(position).getTotalUnread().equalsIgnoreCase("0")) {
            myViewHolder.imStatus.setVisibility(View.VISIBLE);
            myViewHolder.tvMsg.setTextColor(Color.parseColor("#000000"));
        } else {
            myViewHolder.imStatus.setVisibility(View.GONE);
            myViewHolder.tvMsg.setTextColor(Color.parseColor("#8188a5"));
        }
        // Comma-separated photo lists are trimmed of one trailing comma and split, and only the
        // first thumb and image are used for the avatar. A value without a comma is passed through
        // whole.
        if (listData.get(position).getUserThumb().contains(",")) {
            String thumbString = listData.get(position).getUserThumb();
            if (thumbString.endsWith(",")) {
                int length1 = listData.get(position).getUserThumb().length();
                thumbString = listData.get(position).getUserThumb().substring(0, length1 - 1);
            }
            String[] thumb = thumbString.split(",");

            String imageString = listData.get(position).getUserImage();
            if (imageString.endsWith(",")) {
                int length1 = listData.get(position).getUserImage().length();
                imageString = listData.get(position).getUserImage().substring(0, length1 - 1);
            }
            String[] images = imageString.split(",");
            AppGlobal.setImage(mContext, myViewHolder.imDP, thumb[0], images[0]);
        } else
            AppGlobal.setImage(mContext, myViewHolder.imDP, listData.get(position).getUserThumb(), listData.get(position).getUserImage());

        // The listener is rebound on each bind so that it reports this row's current position.
        myViewHolder.lvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.setOnMessageClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
