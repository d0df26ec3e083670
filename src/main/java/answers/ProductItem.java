/*
 * Holds one product entry with its sell price, title, picture string and url, all set by the
 * constructor.
 */
package answers;

public class ProductItem {
    public Integer sell_price;
    public String title;
    public String picture;
    public String url;

    public ProductItem(Integer sell_price, String title, String picture, String url) {
        this.sell_price = sell_price;
        this.title = title;
        this.picture = picture;
        this.url = url;
    }

}
