/*
 * Main screen. It registers the user with the push client, sends the Firebase token, and opens a
 * deep-linked item after asking the server for its type. It also wires the bottom-sheet audio
 * player, whose views it stores in static fields of G, and binds to and starts PlayerInService so
 * that G.messenger can reach the service. The five bottom-navigation tabs are switched into
 * R.id.navigation_holder. Touches outside an expanded player collapse it, and shareImage writes
 * the podcast cover to a file and sends it through a chooser.
 */
package com.lorvavik.activity;

import app.screens.HomeTabsFragment;
import app.screens.MyLibraryFragment;
import app.screens.PediaListFragment;
import app.screens.ProfileFragment;
import app.screens.QaTabsFragment;

import answers.CustomTypefaceSpan;

import app.content.PhoneTokenRequest;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adpdigital.push.AdpPushClient;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.PlayerInService;
import com.lorvavik.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class activity_main extends AppCompatActivity {

    /**
     * Set by serviceConnection: true after connecting, false after a disconnect, and null before
     * the first callback.
     */
    public Boolean serviceBound;
    public Intent serviceIntent;
    public ServiceConnection serviceConnection;
    /**
     * Static, so it holds the bar of the most recently created activity_main.
     */
    public static BottomNavigationView navigation;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //--- adp client ------------------------------------------------------------------------------------

        AdpPushClient.get().register(G.uid.getInt("uid" , 0)+"", new String[]{G.User.getString("User", ""),
                G.Name.getString("Name", ""),
                G.Mail.getString("Mail", "")
        });

        // A deep link is read by its second path segment: for a path like /node/42 the segments
        // are node and 42, so getContentType(42) looks up the type.
        if (getIntent().getData() != null )
        {
            try {
                getContentType(Integer.parseInt(getIntent().getData().getPathSegments().get(1)));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                // A link without one opens the main screen alone.
            }
        }
        //--- firebase token ---------------------------------------------------------------------------------

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed token fetch is dropped without notice; the token is only sent on
                // success.
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult().getToken();
                try {
                    // PhoneTokenRequest is built with the token; its constructor declares
                    // JSONException, which is only logged.
                    new PhoneTokenRequest(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //--- player -----------------------------------------------------------------------------------------

        View v = findViewById(R.id.bottom_sheet);

        // The behavior is kept in G so the close button, the touch handling and other code share
        // one sheet state.
        G.mBottomSheetBehavior = BottomSheetBehavior.from(v);

        // Converts 56 dp to pixels: densityDpi divided by the 160 baseline gives the scale, so at
        // 480 dpi the scale is 3 and the collapsed peek height is 168 px.
        float scale = G.context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        float dp = 56f * scale;

        G.mBottomSheetBehavior.setPeekHeight((int)dp);
        G.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The player's views go into static G fields, so they point at this activity's layout
        // until another activity_main replaces them.
        G.close_player = findViewById(R.id.close_player);

        G.play1 = findViewById(R.id.play1);
        G.play2 = findViewById(R.id.play2);

        G.time = findViewById(R.id.time);
        G.time.setTypeface(G.tf);
        G.current_time = findViewById(R.id.current_time);
        G.current_time.setTypeface(G.tf);

        G.title = findViewById(R.id.music_title);
        G.title.setTypeface(G.tf);

        G.seekBar = findViewById(R.id.seekbar);

        G.podcast_image = findViewById(R.id.podcast_image);

        // forward and backward
        G.forward = findViewById(R.id.forward);

        G.backward = findViewById(R.id.backward);

        G.bottom_sheet = (NestedScrollView)v;

        G.stop = findViewById(R.id.stop);

        G.share_podcast = findViewById(R.id.share_podcast);
        // Shares whatever cover image and nid G holds for the current podcast at the moment of the
        // click.
        G.share_podcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(G.podcast_image , G.share_podcast_nid);
            }
        });

        // From API 23 the storage permission is asked for at run time and the database is built in
        // onRequestPermissionsResult; older versions grant it at install, so the database is built
        // here at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ActivityCompat.requestPermissions(activity_main.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE);
        } else
            {G.makedb(this);
        }

        // G.messenger is the handle for messages to PlayerInService; it is null while unbound.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                G.messenger = new Messenger(service);
                serviceBound = true;
            }

            public void onServiceDisconnected(ComponentName name) {
                G.messenger = null;
                serviceBound = false;
            }
        };

        serviceIntent = new Intent(this, PlayerInService.class);

        // A service that is only bound would stop when this activity unbinds; startService keeps
        // it running afterwards.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(serviceIntent);

        G.mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Only the expanded and collapsed states change the UI; dragging and settling
                // leave the button and icon as they were. Expanded hides play1 and shows a down
                // arrow on the close button, and collapsed restores both.
                switch (i) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        G.play1.setVisibility(View.INVISIBLE);
                        Drawable white = getResources().getDrawable(R.drawable.white_down);
                        G.close_player.setImageDrawable(white);
                    }
                    break;
                }
                if (i == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    G.play1.setVisibility(View.VISIBLE);
                    Drawable back = getResources().getDrawable(R.drawable.close);
                    G.close_player.setImageDrawable(back);
                }
            }
            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        G.close_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only collapses the sheet; a click in any other state does nothing.
                if (G.mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    G.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });


        FrameLayout holder = findViewById(R.id.navigation_holder);
        holder.destroyDrawingCache();

        navigation = findViewById(R.id.navigation);

        CustomTypefaceSpan font = new CustomTypefaceSpan("iransans", G.tf);
        Menu m = navigation.getMenu();

        // Each bottom-navigation title is rebuilt with a span over its full length, so the labels
        // draw in G.tf.
        for (int i = 0; i < m.size(); i++)
        {
            MenuItem mi = m.getItem(i);

            SpannableStringBuilder mNewTitle = new SpannableStringBuilder(mi.getTitle());
            mNewTitle.setSpan(font, 0, mNewTitle.length(), 0);
            mi.setTitle(mNewTitle);

        }



        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // A new fragment is built on every selection, so a tab keeps no state between
                // switches; an unknown id returns false and leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.homefragment:
                    {
                        replaceFragment(new HomeTabsFragment());
                    }
                    return true;

                    case R.id.pedia:
                    {
                        replaceFragment(new PediaListFragment());
                    }
                    return true;

                    case R.id.qa:
                    {
                        replaceFragment(new QaTabsFragment());
                    }
                    return true;

                    case R.id.library:
                    {
                        replaceFragment(new MyLibraryFragment());
                    }
                    return true;

                    case R.id.profile:
                    {
                        replaceFragment(new ProfileFragment());
                    }
                    return true;
                }
                return false;
            }
        });

        // Selecting programmatically fires the listener above, which loads HomeTabsFragment as the
        // first tab.
        navigation.setSelectedItemId(R.id.homefragment);
    }

    /**
     * Replaces without adding to the back stack, so Back leaves the activity instead of returning
     * to the previous tab.
     */
    public final void replaceFragment( Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.navigation_holder, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request made in onCreate: a grant builds the database, while a denial or an
        // empty result, as from a cancelled request, sets G.database to null.
        if (requestCode == G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                G.makedb(this);

            }
            else
                {G.database = null;}}}

    @Override
    public void onDestroy() {
        // The binding ends with this screen; the started service goes on playing.
        unbindService(serviceConnection);
        super.onDestroy();
    }


    @Override
    public boolean dispatchTouchEvent( MotionEvent event) {
        // Only the first touch of a gesture is checked, and the event is always passed on, so a
        // tap outside the expanded player both collapses it and reaches the view beneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (G.mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            {
                Rect outRect = new Rect();
                G.bottom_sheet.getGlobalVisibleRect(outRect);

                if(!outRect.contains((int)event.getRawX(), (int)event.getRawY()))
                {
                    G.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    public void shareImage(ImageView image , String nid)
    {
        // Installs an empty VM policy, which turns off every StrictMode VM check for the whole
        // process, not just for this share.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The read grant lets the receiving app open the content Uri returned by saveBitmapToUri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The ImageView must hold a BitmapDrawable or the cast throws; if saving fails, the stream
        // extra is null.
        share.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(((BitmapDrawable) image.getDrawable()).getBitmap() , G.context));
        // The message is the share text passed through G.Eng2FaForString, followed by the node
        // address with the podcast nid.
        share.putExtra(Intent.EXTRA_TEXT,  G.Eng2FaForString(getString(R.string.share_podcast_txt)) +
                "\n"  + "https://buildlearn.example/node/" + nid);
        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
    }

    /**
     * Each call writes a new timestamped PNG to the app's external pictures directory and returns
     * its content Uri from the app's FileProvider. PNG is lossless, so the quality argument is
     * ignored. Returns null on IOException.
     */
    public static Uri saveBitmapToUri( Bitmap image,  Context context)
    {
        Uri  uri = null;
        try {

            // Each file name carries the current milliseconds, so repeated shares do not overwrite
            // each other.
            File outputFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");

            FileOutputStream out = new FileOutputStream(outputFile);

            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // The authority string must match a FileProvider declared for the app with a path
            // covering this directory; otherwise getUriForFile throws IllegalArgumentException,
            // which is not caught here.
            uri = FileProvider.getUriForFile(context, "com.lorvavik", outputFile);

        } catch (IOException err) {
            err.printStackTrace();
        }

        return uri;
    }

    /**
     * Asks the server which kind of content nid is and opens the matching detail screen; a
     * progress dialog stays up until the response or the error arrives.
     */
    public void getContentType( final Integer nid )
    {
        final ProgressDialog progressDialog = new ProgressDialog(activity_main.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        String url = "https://buildlearn.example/android/content/" + nid
                + "/type?parameter[hash]=YOUR_API_HASH&parameter[source]=android&parameter[version]="
                + G.version;

        // A new queue is made for each call and stopped once its request finishes, and its cache
        // is cleared, so each lookup goes to the network.
        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.getCache().clear();

        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse( JSONArray response) {
                        progressDialog.dismiss();

                        String typeString = response.toString();

                        // The type is matched by substring on the whole JSON text, in this order,
                        // so a response containing both college and education opens the college
                        // screen. Podcast opens nothing, and any type not listed opens the node
                        // page in a browser.
                        if (typeString.contains("college") )
                        {
                            Intent intent = new Intent(activity_main.this , activity_college_detail.class);
                            intent.putExtra("nid" , nid);
                            startActivity(intent);
                        } else if (typeString.contains("publication"))
                        {
                            Intent intent = new Intent(activity_main.this , activity_ebook_detail.class);
                            intent.putExtra("nid" , nid);
                            startActivity(intent);
                        } else if (typeString.contains("podcast"))
                        {
                            // podcasts open nothing here
                        } else if (typeString.contains("questions"))
                        {
                            Intent intent = new Intent(activity_main.this , activity_question_detail.class);
                            intent.putExtra("nid" , nid);
                            startActivity(intent);
                        } else if (typeString.contains("education"))
                        {
                            Intent intent = new Intent(activity_main.this , activity_education_detail.class);
                            intent.putExtra("nid" , nid);
                            startActivity(intent);
                        } else if (typeString.contains("product_kit"))
                        {
                            Intent intent = new Intent(activity_main.this, activity_product_kit_detail.class);
                            intent.putExtra("nid" , nid);
                            startActivity(intent);
                        }
                        else
                        {
                            String url = "https://www.buildlearn.example/node/" + nid;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only closes the dialog; the user stays on the main screen with no
                // message.
                progressDialog.dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };


        // Sixty seconds for the first try plus one retry; Volley's backoff adds the timeout times
        // the 1.0 multiplier, so the retry waits 120 seconds.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        req.setRetryPolicy(policy);
        // Caching is also turned off for this request, so no stored response is reused and this
        // one is not kept.
        req.setShouldCache(false);
        requestQueue.add(req);
    }


}
