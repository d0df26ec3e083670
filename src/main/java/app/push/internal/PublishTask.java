/*
 * Runs one MQTT publish off the main thread and reports the outcome on it. doInBackground encodes
 * the message as UTF-8, sets the QoS and publishes through the shared static connection;
 * onPostExecute then calls the callback with true or with the caught exception.
 */
package app.push.internal;

import android.os.AsyncTask;

import com.adpdigital.push.Callback;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Publishes one message on the broker: QoS 1 when persistent, else 0.
 */
public final class PublishTask extends AsyncTask<Void, Void, Boolean> {
    public final PushServiceManager manager;
    public final String topic;
    public final String message;
    public final boolean persistent;
    public final boolean storeOffline;
    public final Callback<Boolean> callback;
    public Exception error;

    public PublishTask(PushServiceManager manager, String topic, String message, boolean persistent,
                       boolean storeOffline, Callback<Boolean> callback) {
        this.manager = manager;
        this.topic = topic;
        this.message = message;
        this.persistent = persistent;
        this.storeOffline = storeOffline;
        this.callback = callback;
    }

    @Override
    public final Boolean doInBackground(Void... voids) {
        try {
            MqttMessage mqttMessage = new MqttMessage(message.getBytes("UTF-8"));
            // QoS 1 means at-least-once delivery and QoS 0 at-most-once.
            mqttMessage.setQos(persistent ? 1 : 0);
            PushServiceManager.connection.client.publish(topic, mqttMessage);
            return true;
        } catch (Exception e) {
            error = e;
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean result) {
        // result is never null because doInBackground always returns true or false, so the
        // unboxing cannot fail.
        if (result) {
            callback.onSuccess(true);
        } else {
            callback.onFailure(error);
        }
    }
}
