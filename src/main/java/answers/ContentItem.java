/*
 * Holds the nid, title, picture and type of one home page card as public fields the constructor
 * fills.
 */
package answers;

/**
 * A home page card: type is "college", "education" or "product_kit" and picks the detail screen.
 */
public class ContentItem {
    public Integer nid;
    public String title;
    public String picture;
    public String type;

    public ContentItem(Integer nid, String title, String picture, String type) {
        this.nid = nid;
        this.title = title;
        this.picture = picture;
        this.type = type;
    }
}
