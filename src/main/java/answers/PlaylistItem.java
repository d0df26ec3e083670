/*
 * Holds one playlist entry: its id, name, picture string and film count, all set by the single
 * constructor.
 */
package answers;

public class PlaylistItem {
    public String name;
    public String picture;
    public Integer film_counts;
    public Integer tid;

    public PlaylistItem(Integer tid, String name, String picture, Integer film_counts) {
        this.tid =  tid;
        this.name = name;
        this.picture = picture;
        this.film_counts = film_counts;
    }
}
