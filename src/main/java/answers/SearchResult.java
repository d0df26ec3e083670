/*
 * A bare record with public, mutable fields and no logic. Callers read and assign the fields
 * directly, and because nid is a boxed Integer it can be null, so it needs a check before
 * unboxing.
 */
package answers;

/**
 * One search result as SearchLoader reads it: the node's type, nid, title and picture. The
 * constructor stores its arguments as given, nulls included.
 */
public class SearchResult {
    public String type;
    public Integer nid;
    public String title;
    public String picture;

    /**
     * Creates a new SearchResult object.
     *
     * @param type The node type.
     * @param nid The node id.
     * @param title The title.
     * @param picture The picture URL.
     */
    public SearchResult(String type, Integer nid, String title, String picture) {
        this.type = type;
        this.nid = nid;
        this.title = title;
        this.picture = picture;
    }
}
