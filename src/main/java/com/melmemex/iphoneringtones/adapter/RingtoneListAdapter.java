/*
 * RecyclerView adapter for the plain ringtone list. It binds the same palette colour, play/pause
 * icon, display name and like icon as the carousel adapter, but shows no duration and has no
 * download button. Clicks on play/pause, like and the row itself go to the listener as adapter
 * positions, and the owner decides what to do with them. playPos marks the row shown as playing;
 * it changes only through setPlayPos, and rows pick up the change only when rebound.
 */
package com.melmemex.iphoneringtones.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.database.SQLiteHelper;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import java.util.ArrayList;

public class RingtoneListAdapter extends RecyclerView.Adapter<RingtoneListAdapter.ViewHolder> {

    /**
     * 24 colours chosen by position modulo 24, so row 25 uses index 1, "#AFAFA8".
     */
    String[] colorList;
    Context context;
    ArrayList<RingtoneModel> ringtoneModels;
    RingtoneEventListener ringtoneEventListener;
    /**
     * -1 means no row is marked as playing, because it matches no position.
     */
    int playPos = -1;
    LayoutInflater inflater;

    public RingtoneListAdapter(Context context, ArrayList<RingtoneModel> ringtoneModels, RingtoneEventListener ringtoneEventListener) {
        colorList = new String[]{ "#7FC3BA","#AFAFA8", "#688063", "#F1958E","#80CB72",
                "#9B5E90", "#484D46", "#844C5D","#84C5B3",
                "#9A5E90","#F18F8B","#484D46", "#375362",
                "#484D46","#385E70","#F1A795","#385F71",
                "#7FCB72","#F18C8A", "#89C8AC", "#375362",
                "#A06AA5", "#9A5D8E", "#53294D"};
        this.context = context;
        this.ringtoneModels = ringtoneModels;
        this.ringtoneEventListener = ringtoneEventListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_ringtone_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        int colorPos = 0;
        if(position > 0){
            colorPos = position % colorList.length;
        }
        holder.cardMain.setCardBackgroundColor(Color.parseColor(colorList[colorPos]));

        // Pause is shown only on the row at playPos; every other row shows play.
        if (playPos == position) {
            holder.imgPlayPause.setImageResource(R.drawable.icon_pause);
        } else {
            holder.imgPlayPause.setImageResource(R.drawable.icon_play);
        }

        // Underscores in the stored name become spaces, so "Old_Phone" is shown as "Old Phone".
        holder.txtName.setText(ringtoneModels.get(position).getName().replace("_"," "));


        // Opens and closes a helper on each bind to decide between the filled and empty like icon.
        SQLiteHelper sqLiteHelper = new SQLiteHelper(context);
        sqLiteHelper.open();
        if (sqLiteHelper.isFavourire(ringtoneModels.get(position))) {
            holder.imgLike.setImageResource(R.drawable.icon_like_fill);
        } else {
            holder.imgLike.setImageResource(R.drawable.icon_like);
        }
        sqLiteHelper.close();
    }

    @Override
    public int getItemCount() {
        return ringtoneModels.size();
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        // Stores the new position without redrawing; the caller must notify the adapter for the
        // icons to change.
        this.playPos = playPos;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardMain;
        ImageView imgPlayPause;
        TextView txtName;
        ImageView imgLike;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardMain = itemView.findViewById(R.id.cardMain);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            txtName = itemView.findViewById(R.id.txtName);
            imgLike = itemView.findViewById(R.id.imgLike);


            imgPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter position at click time, which can be
                    // RecyclerView.NO_POSITION (-1) while a layout is pending.
                    ringtoneEventListener.onPlayPauseClick(getAdapterPosition());
                }
            });


            imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ringtoneEventListener.onLikeClick(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ringtoneEventListener.onDetailsClick(getAdapterPosition());
                }
            });


        }
    }

    /**
     * Callbacks for the list rows; unlike the carousel listener there is no download callback.
     */
    public interface RingtoneEventListener{
        void onPlayPauseClick(int pos);
        void onLikeClick(int pos);
        void onDetailsClick(int pos);
    }

}
