/*
 * Carries one shelf entry from the constructor to ReadingEbookAdapter, which reads its title,
 * picture, filename, nid and current_page.
 */
package answers;

import org.json.JSONObject;

/**
 * A book of the reading_ebooks table (the "reading now" shelf), with the current page. This is a
 * plain data holder filled from the constructor in argument order. Every field is a
 * boxed or reference type, so any field may be null.
 */
public class ReadingEbook {

    public Integer nid;
    public String title;
    public Integer uid;
    public Integer changed;
    public Integer price;
    public String author_name;
    public String picture;
    public Integer page_number;
    public JSONObject discount;
    public Boolean discount_enable;
    public String message;
    public Integer color;
    /**
     * The file name that FileDownloader.target looks up under the app folder's files directory.
     */
    public String filename;
    /**
     * Zero-based. ReadingEbookAdapter adds one for the label and passes the value as is to
     * DecryptAndOpenTask.
     */
    public Integer current_page;

    public ReadingEbook(Integer nid, String title, Integer uid, Integer changed, Integer price, String author_name, String picture, Integer page_number, JSONObject discount, Boolean discount_enable, String message, Integer color, String filename, Integer current_page) {
        this.nid = nid;
        this.title = title;
        this.uid = uid;
        this.changed = changed;
        this.price = price;
        this.author_name = author_name;
        this.picture = picture;
        this.page_number = page_number;
        this.discount = discount;
        this.discount_enable = discount_enable;
        this.message = message;
        this.color = color;
        this.filename = filename;
        this.current_page = current_page;
    }
}
