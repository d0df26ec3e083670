/*
 * Holds one calendar entry's time, title and place as text; index and langcode are accepted but
 * not kept.
 */
package answers;

public class CalendarEvent {
    public String time, title, place;

    /**
     * Arguments run title, time, place, while the fields are declared time, title, place.
     */
    public CalendarEvent(Integer index, String title, String time, String place, String langcode) {
        this.title = title;
        this.time = time;
        this.place = place;
    }
}
