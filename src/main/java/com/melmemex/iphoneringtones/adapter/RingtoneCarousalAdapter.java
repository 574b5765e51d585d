/*
 * RecyclerView adapter for carousel cards, one per ringtone. Each bind sets the card colour from a
 * fixed palette, a pause or play icon depending on playPos, the name with underscores shown as
 * spaces, the duration read from the raw resource, and a filled or empty like icon from an
 * SQLiteHelper favourite lookup. Clicks on play/pause, download, like and the card itself are
 * passed to the listener as adapter positions; the adapter neither plays, saves nor stores
 * favourites itself. The owner tracks playback through setPlayPos.
 */
package com.melmemex.iphoneringtones.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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

import java.io.IOException;
import java.util.ArrayList;

public class RingtoneCarousalAdapter extends RecyclerView.Adapter<RingtoneCarousalAdapter.ViewHolder> {

    /**
     * 24 colours indexed by position modulo 24. Position 30 gives index 6, "#484D46"; the palette
     * repeats every 24 items.
     */
    String[] colorList;
    Context context;
    ArrayList<RingtoneModel> ringtoneModels;
    RingtoneCarousalItemListener ringtoneCarousalItemListener;
    /**
     * -1 never matches a bound position, so no card shows the pause icon until setPlayPos is
     * called with a real position.
     */
    int playPos = -1;
    LayoutInflater inflater;

    public RingtoneCarousalAdapter(Context context, ArrayList<RingtoneModel> ringtoneModels,RingtoneCarousalItemListener ringtoneCarousalItemListener) {
        colorList = new String[]{ "#7FC3BA","#AFAFA8", "#688063", "#F1958E","#80CB72",
        "#9B5E90", "#484D46", "#844C5D","#84C5B3",
        "#9A5E90","#F18F8B","#484D46", "#375362",
        "#484D46","#385E70","#F1A795","#385F71",
        "#7FCB72","#F18C8A", "#89C8AC", "#375362",
        "#A06AA5", "#9A5D8E", "#53294D"};
        this.context = context;
        this.ringtoneModels = ringtoneModels;
        this.ringtoneCarousalItemListener = ringtoneCarousalItemListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_ringtone_carousal,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        int colorPos = 0;
        // Position 0 already maps to index 0, so the guard only skips a no-op modulo.
        if(position > 0){
            colorPos = position % colorList.length;
        }
        holder.cardMain.setCardBackgroundColor(Color.parseColor(colorList[colorPos]));

        // Only the card whose position equals playPos shows pause. The icons change only when the
        // card is rebound, so the owner must notify the adapter after setPlayPos.
        if (playPos == position) {
            holder.imgPlayPause.setImageResource(R.drawable.icon_pause);
        } else {
            holder.imgPlayPause.setImageResource(R.drawable.icon_play);
        }

        holder.txtName.setText(ringtoneModels.get(position).getName().replace("_"," "));



        // A new retriever opens the resource on every bind and is released once the duration has
        // been read.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Uri musicUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + ringtoneModels.get(position).getResId());
        mmr.setDataSource(context, musicUri);

        // The duration metadata is a string of milliseconds.
        int timeInMillisec = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION ));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For 95000 ms: second = 95 % 60 = 35, minute = 1 and hour = 0, so the text is "01:35".
        // For 3725000 ms the text is "01:02:05".
        int second = (timeInMillisec / (1000)) % 60;
        int minute = (timeInMillisec / (1000*60)) % 60;
        int hour = (timeInMillisec / (1000*60*60)) % 24;

        String displayedTime = "";

        if(hour > 0){
            displayedTime = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        else{
            displayedTime = String.format("%02d:%02d", minute, second);
        }
        holder.txtDuration.setText(displayedTime);


        // A helper is opened and closed on every bind, so the like icon reflects the favourites
        // stored at bind time.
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

    /**
     * Only stores the value; it does not refresh any card.
     */
    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardMain;
        ImageView imgPlayPause;
        TextView txtName;
        TextView txtDuration;
        ImageView imgDownload;
        ImageView imgLike;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardMain = itemView.findViewById(R.id.cardMain);
            imgPlayPause = itemView.findViewById(R.id.imgPlayPause);
            txtName = itemView.findViewById(R.id.txtName);
            txtDuration = itemView.findViewById(R.id.txtDuration);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            imgLike = itemView.findViewById(R.id.imgLike);


            imgPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout
                    // is pending; the listener receives that value unchanged.
                    ringtoneCarousalItemListener.onPlayPauseClick(getAdapterPosition());
                }
            });

            imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ringtoneCarousalItemListener.onDownloadClick(getAdapterPosition());
                }
            });

            imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ringtoneCarousalItemListener.onLikeClick(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ringtoneCarousalItemListener.onDetailsClick(getAdapterPosition());
                }
            });


        }
    }

    /**
     * Implemented by the adapter's owner; each callback receives the clicked item's adapter
     * position.
     */
    public interface RingtoneCarousalItemListener{
        void onPlayPauseClick(int pos);
        void onDownloadClick(int pos);
        void onLikeClick(int pos);
        void onDetailsClick(int pos);
    }

}
