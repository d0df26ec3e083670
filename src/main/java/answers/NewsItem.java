/*
 * Data for one news row; NewsAdapter reads only its title.
 */
package answers;

public class NewsItem {
    public Integer nid, created;
    public String title;

    public NewsItem(Integer i, String t, Integer c) {
        nid = i;
        title = t;
        created = c;
    }
}
