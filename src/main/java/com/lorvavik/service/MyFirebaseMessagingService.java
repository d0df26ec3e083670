/*
 * Handles Firebase Cloud Messaging for the app. When a new token arrives, it passes the token to
 * PhoneTokenRequest and saves it in shared preferences. When a data message arrives, its key-value
 * map becomes a JSONObject, and the "type" field chooses which screen the notification opens, with
 * "nid" as the item id or link. The notification is then shown through NotificationHelper, with or
 * without an image depending on the "image" field.
 */
package com.lorvavik.service;

import com.google.firebase.messaging.RemoteMessage;

import notification.NotificationHelper;

import app.content.PhoneTokenRequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_product_kit_detail;
import com.lorvavik.activity.activity_question_detail;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    public NotificationHelper notificationHelper;

    @Override
    public void onNewToken(String token) {
        // The JSONException from sendTokenToServer is caught inside it, so the token is still
        // stored locally even when building the request fails.
        super.onNewToken(token);
        sendTokenToServer(token);
        storeRegistrationId(token);

    }

    // stores the registration id in shared preferences
    public final void storeRegistrationId(String regId) {
        // The token is saved under "regId" in the private "ah_firebase" preferences.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.apply(); // commit changes
    }

    public final void sendTokenToServer(String token) {
        try {
            // The PhoneTokenRequest object is created and discarded. Any work it does happens in
            // its constructor, whose JSONException is printed here.
            new PhoneTokenRequest(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message is null
        if (remoteMessage == null) return;

        // Only the data payload is handled here, so a message without data fields produces nothing
        // from this method. Any exception during conversion or handling is swallowed.
        if (remoteMessage.getData().size() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(remoteMessage.getData());
                handleNotificationData(jsonObj);
            } catch (Exception e) {
            }
        }
    }

    public final void handleNotificationData(JSONObject data) {
        try {
            // All six fields are required, and a missing one throws before any notification is
            // built. FCM data values arrive as strings, and org.json's getBoolean and getInt also
            // accept them: "true" gives true and "42" gives 42.
            String title = data.getString("title");
            String message = data.getString("message");
            String image = data.getString("image");
            String timestamp = data.getString("timestamp");
            String notificationType = data.getString("type");
            Boolean playSound = data.getBoolean("playsound");
            Intent resultIntent;

            // Each of the five detail types opens its screen with the integer "nid" extra. Any
            // unrecognised type opens the main screen with no extras.
            switch (notificationType) {
                case "publication":
                    resultIntent = new Intent(getApplicationContext(), activity_ebook_detail.class);
                    resultIntent.putExtra("nid", data.getInt("nid"));
                    break;
                case "college":
                    resultIntent = new Intent(getApplicationContext(), activity_college_detail.class);
                    resultIntent.putExtra("nid", data.getInt("nid"));
                    break;
                case "questions":
                    resultIntent = new Intent(getApplicationContext(), activity_question_detail.class);
                    resultIntent.putExtra("nid", data.getInt("nid"));
                    break;
                case "education":
                    resultIntent = new Intent(getApplicationContext(), activity_education_detail.class);
                    resultIntent.putExtra("nid", data.getInt("nid"));
                    break;
                case "product_kit":
                    resultIntent = new Intent(getApplicationContext(), activity_product_kit_detail.class);
                    resultIntent.putExtra("nid", data.getInt("nid"));
                    break;
                case "link":
                    resultIntent = new Intent(Intent.ACTION_VIEW);
                    // for links the "nid" field holds the URL
                    Uri data_uri = Uri.parse(data.getString("nid"));
                    resultIntent.setData(data_uri);
                    break;
                default:
                    resultIntent = new Intent(getApplicationContext(), activity_main.class);

            }

            // An empty or missing image string chooses the plain notification. Any other value is
            // passed on as the image URL.
            if (TextUtils.isEmpty(image)) {
                showNotification(getApplicationContext(), title, message, timestamp, resultIntent, playSound);
            } else {
                showNotificationWithImage(getApplicationContext(), title, message, timestamp, resultIntent, image, playSound);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

    }

    public final void showNotification(Context context, String title, String message, String timeStamp, Intent intent, Boolean playSound) {
        // The helper field is replaced on every call, so it always refers to the most recent
        // notification's helper.
        notificationHelper = new NotificationHelper(context);
        // NEW_TASK lets the target be started from this service, which is not an activity.
        // CLEAR_TASK clears that task first, so the opened screen becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent, playSound);

    }


    /**
     * Showing notification with image and timestamp
     */
    public final void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl, Boolean playSound) {
        // This differs from showNotification only in passing imageUrl to the helper's overload
        // that takes an image.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent, imageUrl, playSound);
    }

}
