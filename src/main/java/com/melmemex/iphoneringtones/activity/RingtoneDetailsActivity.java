package com.melmemex.iphoneringtones.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.globle.AppMethod;
import com.melmemex.iphoneringtones.model.RingtoneModel;
import com.melmemex.iphoneringtones.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneDetailsActivity extends AppCompatActivity {

    /**
     * Bound in init and given click listeners in setUpEvents, so init must run before setUpEvents
     * or the listener calls would hit null fields.
     */
    Button btnRingtone;
    Button btnNotification;
    Button btnContact;
    Button btnAlarm;
    Button btnSave;


    private Toolbar mToolbar;
    /**
     * Set once from the intent extra and read at click time by every action for its resource id or
     * name.
     */
    RingtoneModel ringtoneModel;

    /**
     * Activity-result code for the contact picker; onActivityResult acts only on this code.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Permission-request codes. onRequestPermissionsResult uses them to decide whether to reopen
     * the contact picker or retry the file copy.
     */
    private static final int CONTACT_REQUEST_CODE = 2001;
    private static final int STORAGE_REQUEST_CODE = 9924;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_details);

        initArguments();
        initActionBar();
        init();
        setUpEvents();

    }

    private void initArguments() {
        // The starting intent must carry a RingtoneModel under the key "ringtoneModel". If it does
        // not, this field is null and each button action fails when it reads the model.
        ringtoneModel = (RingtoneModel) getIntent().getSerializableExtra("ringtoneModel");

    }


    private void initActionBar() {


        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Ringtones");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Makes the toolbar show an up arrow; the listener below routes that arrow to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void init() {

        btnRingtone = findViewById(R.id.btnRingtone);
        btnNotification = findViewById(R.id.btnNotification);
        btnContact = findViewById(R.id.btnContact);
        btnAlarm = findViewById(R.id.btnAlarm);
        btnSave = findViewById(R.id.btnSave);

    }

    private void setUpEvents() {

        btnRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three default-tone buttons differ only in the RingtoneManager type constant
                // they pass to setAsDefaultTone.
                setAsDefaultTone(RingtoneManager.TYPE_RINGTONE);
            }
        });

        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsDefaultTone(RingtoneManager.TYPE_NOTIFICATION);
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] permission = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
                // With both contact permissions held the picker opens at once. Otherwise a request
                // is made, and the picker is opened later from onRequestPermissionsResult.
                if(AppMethod.hasPermissions(RingtoneDetailsActivity.this,permission)){
                    Uri contact = Uri.parse("content://contacts");
                    Intent intent = new Intent(Intent.ACTION_PICK,contact);
                    // setType replaces the data URI set in the constructor, so the phone MIME type
                    // selects the picker. It returns a phone data row, which is why
                    // onActivityResult reads CONTACT_ID from it.
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_PICKER_RESULT);
                }
                else{
                    ActivityCompat.requestPermissions(RingtoneDetailsActivity.this,permission,CONTACT_REQUEST_CODE);
                }
            }
        });

        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsDefaultTone(RingtoneManager.TYPE_ALARM);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if(AppMethod.hasPermissions(RingtoneDetailsActivity.this, permissions)){
                    // Writes the raw resource to a file named after the model; see
                    // copyFiletoExternalStorage.
                    copyFiletoExternalStorage(ringtoneModel.getResId(), ringtoneModel.getName());
                }
                else{
                    ActivityCompat.requestPermissions(RingtoneDetailsActivity.this,permissions,STORAGE_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if(requestCode == CONTACT_REQUEST_CODE){
            // The action resumes only when every requested permission was granted and is also held
            // now; a denial ends here with no message.
            if(AppMethod.isAllPermissionGranted(grantResults)){
                if(AppMethod.hasPermissions(this,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS)){
                    Uri contact = Uri.parse("content://contacts");
                    Intent intent = new Intent(Intent.ACTION_PICK,contact);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_PICKER_RESULT);

                }
            }
        }

        else if(requestCode == STORAGE_REQUEST_CODE){

            if(AppMethod.isAllPermissionGranted(grantResults)){
                if(AppMethod.hasPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    copyFiletoExternalStorage(ringtoneModel.getResId(), ringtoneModel.getName());
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (any result other than RESULT_OK) changes nothing.
        if (requestCode == CONTACT_PICKER_RESULT)
            if (resultCode == RESULT_OK) {
                try {
                    // Same resource URI form as setAsDefaultTone, so a contact gets the identical
                    // sound the default-tone buttons would set.
                    String newRingtone = "android.resource://" + getPackageName() + "/" + ringtoneModel.getResId();
                    Uri uri = data.getData();

                    // query for contact; the picked URI is a phone's data row
                    String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    // The picked URI names a single row, so only the first row is read.
                    cursor.moveToFirst();

                    // fetch id and name
                    int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
                    int nameIdx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    String contactId = cursor.getString(idIdx);
                    String contactName = cursor.getString(nameIdx);
                    // The update targets the contact row built from the CONTACT_ID read by the
                    // query, not the picker's URI itself.
                    Uri base = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                    cursor.close();

                    // assign the ringtone's resource URI
                    ContentValues value = new ContentValues();
                    value.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newRingtone);
                    // Writing CUSTOM_RINGTONE on the contact row needs WRITE_CONTACTS, which the
                    // button requested together with READ_CONTACTS.
                    getContentResolver().update(base, value, null, null);
                    Toast.makeText(this, "Ringtone assigned to: " + contactName, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
    }


    private void setAsDefaultTone(int ringtoneType) {
        // Does nothing when Utils.checkSystemWritePermission returns false.
        if (!Utils.checkSystemWritePermission(this)) return;

        // Replaces the system default for the given type with this app's raw resource, addressed
        // by package name and resource id.
        RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, Uri.parse("android.resource://" + getPackageName() + "/" + ringtoneModel.getResId()));
        Toast.makeText(this, "Ringtone set successfully!", Toast.LENGTH_SHORT).show();
    }


    private void copyFiletoExternalStorage(int resourceId, String resourceName) {
        // The folder name is the app name with spaces removed; for example "My Tones" becomes
        // "MyTones".
        String pathSDCard = getString(R.string.app_name).replace(" ", "");
        try {
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + pathSDCard);
            dir.mkdirs();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named after the ringtone plus ".mp3". An existing file with that name is
            // truncated and overwritten by FileOutputStream.
            String fullname = dir.getPath() + File.separator + resourceName + ".mp3";
            FileOutputStream out = new FileOutputStream(fullname);
            InputStream in = getResources().openRawResource(resourceId);
            // Copies in 1024-byte chunks until read stops returning a positive count at the end of
            // the resource.
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            Toast.makeText(this, "File saved in " + pathSDCard, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IOException exception) {
            exception.printStackTrace();
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
