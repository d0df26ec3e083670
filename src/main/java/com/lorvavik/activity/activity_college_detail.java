/*
 * Shows one college by placing a CollegeDetailFragment, given the same "nid", into the holder
 * container, and completes the storage-permission request by calling G.makedb on a grant.
 */
package com.lorvavik.activity;

import app.screens.CollegeDetailFragment;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvavik.G;
import com.lorvavik.R;

public class activity_college_detail extends AppCompatActivity {

    /**
     * Kept only to be copied into the fragment's arguments.
     */
    public Integer nid;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_detail);

        // The starting intent must carry an int extra "nid". getInt returns 0 when that key is
        // absent.
        nid = getIntent().getExtras().getInt("nid");

        // The id reaches the fragment through its arguments bundle, which the fragment manager
        // restores with the fragment on recreation.
        Bundle b = new Bundle();
        b.putInt("nid", nid);
        Fragment f = new CollegeDetailFragment();
        f.setArguments(b);
        // replace leaves exactly one fragment in holder, even when the activity is recreated and a
        // previous fragment was restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.holder, f)
                .commit();


    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. A denial or a cancelled request (empty
        // grantResults) leaves G.database null.
        if (requestCode == G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE)
        {
            // The first result belongs to the first permission requested; only a grant of it calls
            // G.makedb.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                G.makedb(this);

            }
            else
                {G.database = null;}}}


}
