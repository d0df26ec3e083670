/*
 * Data for one term: its tid, its name and an image value.
 */
package answers;

public class TermItem {
    public Integer tid;
    public String name,
            image;

    public TermItem(Integer id, String n, String p) {
        tid = id;
        name = n;
        image = p;
    }
}
