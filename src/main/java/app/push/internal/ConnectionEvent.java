/*
 * Plain constants posted on the event bus; they carry no data, so receivers tell them apart by
 * identity alone.
 */
package app.push.internal;

/**
 * Events of the broker connection and of publishing, posted on the event bus.
 */
public enum ConnectionEvent {
    SOCKET_TIMEOUT,
    CONNECTION_REFUSED,
    CONNECTION_ERROR,
    PublishDelivered,
    NotConnectedToPushTrackEvent,
    NeedToSendWithFallbackRequest
}
