/*
 * Data for one priced entry: ids, title, author, picture, sell and list prices, a discount
 * JSONObject with an enable flag, a message and a color value. The constructor takes list_price
 * after sell_price, not in field order.
 */
package answers;

import org.json.JSONObject;

public class PriceItem {
    public Integer nid, uid, changed, sell_price, list_price, color;
    public String title, author_name, picture, message;
    public JSONObject discount;
    public Boolean discount_enable;

    public PriceItem(Integer id, String t, Integer u, Integer c, Integer p, Integer lp, String n, String pi, JSONObject d, Boolean de, String m, Integer co) {
        nid = id;
        title = t;
        uid = u;
        changed = c;
        sell_price = p;
        author_name = n;
        picture = pi;
        list_price = lp;
        discount = d;
        discount_enable = de;
        message = m;
        color = co;
    }
}
