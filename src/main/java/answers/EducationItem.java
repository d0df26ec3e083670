/*
 * Holds one education entry. EducationAdapter reads its nid, title, author_name, picture and
 * changed values.
 */
package answers;

public class EducationItem {
    public Integer nid, uid, changed;
    public String title, author_name, picture;

    public EducationItem(Integer id, String t, Integer u, Integer c, String n, String p) {
        nid = id;
        title = t;
        uid = u;
        changed = c;
        author_name = n;
        picture = p;
    }
}
