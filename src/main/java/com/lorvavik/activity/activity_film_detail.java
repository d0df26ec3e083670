/*
 * Detail screen for one film: the int extra "nid" of the launching intent goes, in a new Bundle,
 * to a FilmDetailFragment that replaces the content of R.id.holder. A write-storage permission
 * result with G's request code builds G's database when granted and sets G.database to null when
 * denied.
 */
package com.lorvavik.activity;

import app.screens.FilmDetailFragment;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvavik.G;
import com.lorvavik.R;

public class activity_film_detail extends AppCompatActivity {

    public Integer nid;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);

        nid = getIntent().getExtras().getInt("nid");

        Bundle b = new Bundle();
        b.putInt("nid", nid);
        Fragment f = new FilmDetailFragment();
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.holder, f)
                .commit();


    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is handled by super alone.
        if (requestCode == G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                G.makedb(this);

            }
            else
            {G.database = null;}}}

}
