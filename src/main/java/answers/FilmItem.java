/*
 * Holds one film entry's ids, changed value, title, picture address, author name and film_time as
 * public fields the constructor sets.
 */
package answers;

public class FilmItem {
    public Integer nid, uid, changed, film_time;
    public String title, picture, author_name;

    public FilmItem(Integer nid, String title, Integer uid, Integer changed, String picture, String author_name, Integer film_time) {
        this.nid = nid;
        this.title = title;
        this.uid = uid;
        this.changed = changed;
        this.picture = picture;
        this.author_name = author_name;
        this.film_time = film_time;
    }
}
