/*
 * Kinds of item the client's emit call takes, such as event for client events and track for
 * tracked events.
 */
package app.push.internal;

public enum EventType {
    message,
    event,
    track
}
