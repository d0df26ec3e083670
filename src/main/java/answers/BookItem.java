/*
 * Holds one book record as public fields that the constructor sets in argument order. discount is
 * kept as a raw JSONObject beside a separate discount_enable flag.
 */
package answers;

import org.json.JSONObject;

public class BookItem {
    /**
     * These boxed Integer fields may hold null, and unboxing a null into an int throws
     * NullPointerException.
     */
    public Integer nid, uid, changed, price, page_number, color;
    public String title, author_name, picture, message, filename;
    public JSONObject discount;
    public Boolean discount_enable;

    public BookItem(Integer nid, String title, Integer uid, Integer changed, Integer price, String author_name, String picture, Integer page_number, JSONObject discount, Boolean discount_enable, String message, Integer color, String filename) {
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
    }
}
