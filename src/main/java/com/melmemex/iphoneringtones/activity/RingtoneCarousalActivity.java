/*
 * Shows the passed ringtone list as a horizontal, scaling carousel that plays the centred tone and
 * lets the user like, inspect, save or assign the current tone. One MediaPlayer field is shared by
 * the play button, the item-change listener, the completion callback and the lifecycle methods.
 * Each of them replaces or stops that player and tells the adapter which position is playing. The
 * options dialog can set a system default tone, set a contact's custom ringtone through a picker,
 * or copy the tone to external storage. Permission requests and the picker return through
 * onRequestPermissionsResult and onActivityResult, which resume those same actions for the
 * carousel's current item, while banner and interstitial ads load alongside.
 */
package com.melmemex.iphoneringtones.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melmemex.iphoneringtones.MyApplication;
import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.adapter.RingtoneCarousalAdapter;
import com.melmemex.iphoneringtones.database.SQLiteHelper;
import com.melmemex.iphoneringtones.globle.AppMethod;
import com.melmemex.iphoneringtones.model.RingtoneModel;
import com.melmemex.iphoneringtones.utils.Utils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements OnCompletionListener so that each player it creates can report back here when a tone
 * ends, which clears the adapter's playing marker.
 */
public class RingtoneCarousalActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener{

    /**
     * Request codes told apart in onActivityResult and onRequestPermissionsResult; they only need
     * to differ from each other.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    private static final int CONTACT_REQUEST_CODE = 2001;
    private static final int STORAGE_REQUEST_CODE = 9924;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private Toolbar mToolbar;
    /**
     * Tone list from the launching intent; every position used by the listeners, the dialog and
     * the result handlers indexes into it.
     */
    ArrayList<RingtoneModel> ringtoneModels;
    /**
     * Start index from the intent, used once to scroll the carousel there.
     */
    int currentPos;
    DiscreteScrollView dsvRingtone;
    /**
     * Last position seen by the item-change listener; starting at -1 makes the first reported
     * position count as a change and start playback.
     */
    int prevPos = -1;
    RingtoneCarousalAdapter ringtoneCarousalAdapter;
    /**
     * The single player for this screen: null until the first tone plays and again after
     * onDestroy, and each new tone releases the previous instance before creating another.
     */
    MediaPlayer mediaPlayer;
    /**
     * Assigned only when the options dialog is built; the dialog's click listeners read this field
     * to dismiss it.
     */
    AlertDialog alertDialog ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_carousal);
        // Arguments must be read before init, because the adapter is built from the list read
        // here.
        initArguments();
        initActionBar();
        initAnalytics();
        init();
    }

    private void initArguments() {
        // A missing position falls back to 0; the list is cast unchecked from the serializable
        // extra.
        currentPos = getIntent().getIntExtra("currentPos",0);
        ringtoneModels = (ArrayList<RingtoneModel>) getIntent().getSerializableExtra("ringtoneModels");
    }

    private void initActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Ringtones");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    /**
     * Any failure here, such as the application object not being a MyApplication, is printed and
     * ignored so the screen still opens.
     */
    private void initAnalytics(){
        try {
            // Obtain tracker for the application.
            MyApplication application = (MyApplication) getApplication();
            Tracker t = application.getDefaultTracker();
            t.setScreenName("Ringtone Carousal");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init(){
        ringtoneCarousalAdapter = new RingtoneCarousalAdapter(this, ringtoneModels, new RingtoneCarousalAdapter.RingtoneCarousalItemListener() {
            @Override
            public void onPlayPauseClick(int pos) {
                try{
                    // With a player that is playing, tapping the centred item stops it and clears
                    // the marker, while tapping any other item switches to that tone; a stopped or
                    // finished player is released and recreated for pos. Example: tone 3 centred
                    // and playing, tap 3 gives stop and playPos -1; tap 3 again gives release,
                    // create, start and playPos 3.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            if(dsvRingtone.getCurrentItem() == pos) {
                                // Stopped but not released; the next tap or item change releases
                                // it before creating a new one.
                                mediaPlayer.stop();
                                ringtoneCarousalAdapter.setPlayPos(-1);
                            } else {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                                mediaPlayer.start();
                                ringtoneCarousalAdapter.setPlayPos(pos);
                            }
                        } else {
                            mediaPlayer.release();
                            mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                            mediaPlayer.start();
                            ringtoneCarousalAdapter.setPlayPos(pos);
                        }
                        // Registered after every creation, because each new MediaPlayer instance
                        // needs its own listener.
                        mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
                    } else {
                        // First tap on this screen: there is no player yet, so one is created for
                        // pos.
                        mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                        mediaPlayer.start();
                        ringtoneCarousalAdapter.setPlayPos(pos);
                        mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
                    }
                    // Redraws the rows so their play state follows the new playPos.
                    ringtoneCarousalAdapter.notifyDataSetChanged();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onDownloadClick(int pos) {
                // The dialog acts on the carousel's current item; pos is not passed on.
                showOptionDialog();
            }

            @Override
            public void onLikeClick(int pos) {
               try {
                   // The helper is opened and closed on each tap and toggles the state: removed if
                   // it is already a favourite, added otherwise, with a toast only when the
                   // database call returns true.
                   SQLiteHelper sqLiteHelper = new SQLiteHelper(RingtoneCarousalActivity.this);
                   sqLiteHelper.open();
                   if (sqLiteHelper.isFavourire(ringtoneModels.get(pos))) {
                       if (sqLiteHelper.removeFavourite(ringtoneModels.get(pos))) {
                           Toast.makeText(RingtoneCarousalActivity.this, "Removed from Favourite successfully!", Toast.LENGTH_SHORT).show();
                       }
                   } else {
                       if (sqLiteHelper.addFavourite(ringtoneModels.get(pos))) {
                           Toast.makeText(RingtoneCarousalActivity.this, "Added as Favourite successfully!", Toast.LENGTH_SHORT).show();
                       }
                   }
                   sqLiteHelper.close();
                   // Redraws so the favourite state shown for each row refreshes.
                   ringtoneCarousalAdapter.notifyDataSetChanged();
               }catch (Exception ex){
                   ex.printStackTrace();
               }
            }

            @Override
            public void onDetailsClick(int pos) {
                Intent intent = new Intent(RingtoneCarousalActivity.this, RingtoneDetailsActivity.class);
                // The whole model goes in the extra, so the details screen needs no lookup.
                intent.putExtra("ringtoneModel", ringtoneModels.get(pos));
                startActivity(intent);
            }
        });
        dsvRingtone = findViewById(R.id.dsvRingtone);
        dsvRingtone.setOrientation(DSVOrientation.HORIZONTAL);
        dsvRingtone.setAdapter(ringtoneCarousalAdapter);
        // Items away from the centre shrink to as little as 80% of full size.
        dsvRingtone.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
        // Opens on the item that was tapped before this screen started.
        dsvRingtone.scrollToPosition(currentPos);
        dsvRingtone.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder holder, int pos) {
                try{
                    // Only a real change of centred position restarts playback; a repeated report
                    // of the same position just updates prevPos.
                    if(prevPos != pos){
                        if (mediaPlayer != null) {
                            // Whether the old player is playing or not, it is released and a fresh
                            // one starts the new item's tone, so scrolling always auto-plays.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                                mediaPlayer.start();
                            } else {
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                                mediaPlayer.start();
                            }
                            ringtoneCarousalAdapter.setPlayPos(pos);
                            mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
                        } else {
                            mediaPlayer = MediaPlayer.create(RingtoneCarousalActivity.this, ringtoneModels.get(pos).getResId());
                            mediaPlayer.start();
                            ringtoneCarousalAdapter.setPlayPos(pos);
                            mediaPlayer.setOnCompletionListener(RingtoneCarousalActivity.this);
                        }
                        prevPos = pos;
                        ringtoneCarousalAdapter.notifyDataSetChanged();
                        // Every fifth position past the start builds and loads a fresh
                        // interstitial: positions 5, 10 and 15 do, while 0 and 7 do not. Moving
                        // back from 6 to 5 counts as a change, so it triggers one again.
                        if(pos > 0 && pos%5 == 0){
                            mInterstitialAd = new InterstitialAd(RingtoneCarousalActivity.this);
                            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice("DD82579596B6D92A7F4C7C6162FD051E").build();
                            mInterstitialAd.loadAd(adRequest);
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    // The ad is shown as soon as it loads, with no further user
                                    // action.
                                    mInterstitialAd.show();
                                }
                            });
                        }
                    } else {
                        prevPos = pos;
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        mAdView = findViewById(R.id.adView);
        // The banner stays hidden, taking no layout space, until an ad actually loads.
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("DD82579596B6D92A7F4C7C6162FD051E").build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });



    }

    /**
     * Builds a dialog from a custom layout with six choices; every choice except Save dismisses
     * it.
     */
    private void showOptionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_tone_options,null);
        builder.setView(dialogView);
        TextView txtRingtone = dialogView.findViewById(R.id.txtRingtone);
        TextView txtNotification = dialogView.findViewById(R.id.txtNotification);
        TextView txtContactRingtone = dialogView.findViewById(R.id.txtContactRingtone);
        TextView txtAlarmTone = dialogView.findViewById(R.id.txtAlarmTone);
        TextView txtSave = dialogView.findViewById(R.id.txtSave);
        TextView txtCancel = dialogView.findViewById(R.id.txtCancel);

        // The three default-tone choices differ only in the RingtoneManager type they pass.
        txtRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsDefaultTone(RingtoneManager.TYPE_RINGTONE);
                alertDialog.dismiss();
            }
        });

        txtNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsDefaultTone(RingtoneManager.TYPE_NOTIFICATION);
                alertDialog.dismiss();
            }
        });

        txtContactRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both contact permissions are needed: with them the phone picker opens, and
                // without them a request is made and onRequestPermissionsResult opens the picker
                // once both are granted. The dialog closes either way.
                String[] permissions = new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
                if(AppMethod.hasPermissions(RingtoneCarousalActivity.this,permissions)) {
                    Uri contacts = Uri.parse("content://contacts");
                    Intent intent = new Intent(Intent.ACTION_PICK, contacts);
                /*Specifying the result we expect. This is
                a way of identifying our intent.
                CONTACT_PICKER_RESULT is an  int constant.*/
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // The picked phone row comes back in onActivityResult under this code.
                    startActivityForResult(intent, CONTACT_PICKER_RESULT);
                } else {
                    ActivityCompat.requestPermissions(RingtoneCarousalActivity.this,
                            permissions,
                            CONTACT_REQUEST_CODE);
                }
                alertDialog.dismiss();
            }
        });

        txtAlarmTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsDefaultTone(RingtoneManager.TYPE_ALARM);
                alertDialog.dismiss();
            }
        });

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both storage permissions a request is made and the copy resumes from
                // onRequestPermissionsResult; the dialog stays open in both cases.
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if(AppMethod.hasPermissions(RingtoneCarousalActivity.this,permissions)) {
                    copyFiletoExternalStorage(ringtoneModels.get(dsvRingtone.getCurrentItem()).getResId(), ringtoneModels.get(dsvRingtone.getCurrentItem()).getName());
                } else {
                    ActivityCompat.requestPermissions(RingtoneCarousalActivity.this,
                            permissions,
                            STORAGE_REQUEST_CODE);
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Assigned before the dialog is shown, so it is already set by the time any of the
        // listeners above can run.
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void setAsDefaultTone(int type){
        if(!Utils.checkSystemWritePermission(this)){
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this,type,
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + getPackageName() + "/" + ringtoneModels.get(dsvRingtone.getCurrentItem()).getResId()));
        Toast.makeText(this, "Tone set successfully!", Toast.LENGTH_SHORT).show();
    }


    private void copyFiletoExternalStorage(int resourceId,String resourceName){
        try{
            // The folder is named after the app name with spaces removed, for example "My Tones"
            // becomes "MyTones", under the external storage root.
            String pathSdcard = getString(R.string.app_name).replace(" ","");
            String app_path=Environment.getExternalStorageDirectory().toString();
            File mAppDirectory = new File( app_path+"/"+pathSdcard );
            mAppDirectory.mkdirs();
            if (!mAppDirectory.exists()) {
                mAppDirectory.mkdirs();
            }
            // The file is <name>.mp3, and FileOutputStream overwrites an existing file of that
            // name.
            String outputName = mAppDirectory.getPath()+File.separator+resourceName+".mp3";
            FileOutputStream out=new FileOutputStream(outputName);
            InputStream in=getResources().openRawResource(resourceId);
            byte[] buff=new byte[1024];
            int read=0;
            try{
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while((read=in.read(buff))>0){
                    out.write(buff, 0, read);
                }
            }finally{
                // Both streams are closed even when a read or write fails; the exception then
                // reaches the catch blocks below.
                in.close();
                out.close();
            }
            // This toast appears only after the copy finished; an error shows its message instead.
            Toast.makeText(this, "File saved in "+pathSdcard, Toast.LENGTH_SHORT).show();
        }catch(FileNotFoundException excp){
            // FileOutputStream throws this when the file cannot be created or opened; its message
            // is shown to the user.
            excp.printStackTrace();
            Toast.makeText(this, excp.getMessage(), Toast.LENGTH_LONG).show();
        }catch(IOException exp){
            exp.printStackTrace();
            Toast.makeText(this, exp.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case re-runs the action the user picked only when every requested permission was
        // granted; a denial does nothing more, and other codes are ignored.
        switch (requestCode) {
            case CONTACT_REQUEST_CODE: {
                if (AppMethod.isAllPermissionGranted(grantResults)) {
                    if(AppMethod.hasPermissions(this,new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS})) {
                        Uri contacts = Uri.parse("content://contacts");
                        Intent intent = new Intent(Intent.ACTION_PICK, contacts);
                /*Specifying the result we expect. This is
                a way of identifying our intent.
                CONTACT_PICKER_RESULT is an  int constant.*/
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, CONTACT_PICKER_RESULT);
                    }
                }
                break;
            }
            case STORAGE_REQUEST_CODE:{
                if (AppMethod.isAllPermissionGranted(grantResults)) {
                    if(AppMethod.hasPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        // Saves whichever item is centred when the grant arrives.
                        copyFiletoExternalStorage(ringtoneModels.get(dsvRingtone.getCurrentItem()).getResId(), ringtoneModels.get(dsvRingtone.getCurrentItem()).getName());
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if(requestCode == CONTACT_PICKER_RESULT && resultCode == RESULT_OK){
            try{
                // Same raw resource URI form as in setAsDefaultTone, built for the centred item.
                Uri ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + ringtoneModels.get(dsvRingtone.getCurrentItem()).getResId());
                // data carries the URI of the picked phone data row; a null intent or an empty
                // cursor throws, and the catch shows the message as a toast.
                Uri selectedContactUri = data.getData();
                // getting contacts ID from the picked phone's data row
                Cursor cursorID = getContentResolver().query(selectedContactUri,
                        new String[]{ContactsContract.Data.CONTACT_ID,ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.HAS_PHONE_NUMBER},
                        null, null, null);
                cursorID.moveToFirst();
                // CONTACT_ID from the data row identifies the owning contact, and that contact's
                // Contacts URI is the row that CUSTOM_RINGTONE is written to.
                String contactId = cursorID.getString(cursorID.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                String contactName = cursorID.getString(cursorID.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                //Getting contacts Uri
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

                cursorID.close();
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,ringtoneUri.toString());
                getContentResolver().update(contactUri,values,null,null);
                Toast.makeText(this, "Ringtone assigned to: "+contactName, Toast.LENGTH_LONG).show();
            }catch (Exception ex){
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the player but keeps it; the next tap or scroll releases it and creates a new one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * The player is released when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes any later null check treat the player as absent instead of
            // using a released one.
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // Runs for whichever player finished and clears the playing position, so no row is
            // drawn as playing.
            ringtoneCarousalAdapter.setPlayPos(-1);
            ringtoneCarousalAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
