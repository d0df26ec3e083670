/*
 * Shows one of two layouts for the profile tab depending on the "IsLogin" flag in G.login, and
 * refreshes them in onResume and right after logout through showState. onCreateView stores the
 * avatar and points views in static fields on G, which are replaced each time the view is created.
 * The logged-in layout reads the name, points and avatar URL, each from its own preference store
 * on G.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_login;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The profile tab. Logged out (pref "IsLogin" false) it offers the way to activity_login; logged
 * in it shows the stored name, picture and points and logs out through G.deleteStoredPreferences.
 */
public class ProfileFragment extends Fragment {

    /**
     * Both layouts come from the same inflated view; showState makes exactly one of them visible.
     */
    public LinearLayout loggedOutLayout, loggedInLayout;
    public TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        loggedOutLayout = view.findViewById(R.id.logged_out_layout);
        loggedInLayout = view.findViewById(R.id.logged_in_layout);

        TextView loginMessage = view.findViewById(R.id.login_message);
        loginMessage.setTypeface(G.tf);

        Button login = view.findViewById(R.id.go_to_login);
        login.setTypeface(G.tf);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login runs in its own activity; when this fragment returns, onResume calls
                // showState.
                startActivity(new Intent(getActivity(), activity_login.class));
            }
        });

        G.avatar = view.findViewById(R.id.avatar);
        nameText = view.findViewById(R.id.name);
        nameText.setTypeface(G.tf_Medium);
        G.userpoint_txt = view.findViewById(R.id.userpoint);
        G.userpoint_txt.setTypeface(G.tf);

        Button logout = view.findViewById(R.id.logout);
        logout.setTypeface(G.tf);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showState is called right after the preferences are cleared, because no resume
                // follows a logout on the same screen.
                G.deleteStoredPreferences();
                showState();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every return, so coming back from the login screen shows the profile.
        showState();
    }

    public final void showState() {
        // A missing flag reads as false, so with no stored login the logged-out layout is shown.
        if (!G.login.getBoolean("IsLogin", false)) {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            return;
        }
        loggedOutLayout.setVisibility(View.GONE);
        loggedInLayout.setVisibility(View.VISIBLE);
        nameText.setText(G.Name.getString("Name", ""));
        // Points are shown whatever type login stored them as.
        Object points = G.userpoint.getAll().get("userpoint");
        // Example: a stored int 120 becomes "120", is formatted into user_points, and the result
        // goes through Eng2FaForString; a missing key gives "0".
        G.userpoint_txt.setText(G.Eng2FaForString(getString(R.string.user_points, points == null ? "0" : String.valueOf(points))));
        String avatarUrl = G.AvatarUrl.getString("AvatarUrl", "");
        // An empty URL, which is also the default when none is stored, shows the placeholder at
        // once; otherwise Picasso loads the image in the background and shows the placeholder
        // until it arrives.
        if (avatarUrl.isEmpty()) {
            G.avatar.setImageResource(R.drawable.user_placeholder);
        } else {
            Picasso.with(G.context).load(avatarUrl).placeholder(R.drawable.user_placeholder).into(G.avatar);
        }
    }
}
