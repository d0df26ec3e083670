/*
 * Data for one store entry, like PriceItem but with an extra state value. The constructor takes
 * its arguments in a different order from the field declarations: list_price comes before author,
 * and state comes before the discount.
 */
package answers;

import org.json.JSONObject;

public class StoreItem {
    public Integer nid, uid, changed, sell_price, list_price, state, color;
    public String title, author_name, picture, message;
    public JSONObject discount;
    public Boolean discount_enable;

    public StoreItem(Integer id, String t, Integer u, Integer c, Integer p, Integer lp, String n, String pi, Integer s, JSONObject d, Boolean de, String m, Integer co) {
        nid = id;
        title = t;
        uid = u;
        changed = c;
        sell_price = p;
        author_name = n;
        picture = pi;
        list_price = lp;
        state = s;
        discount = d;
        discount_enable = de;
        message = m;
        color = co;
    }
}
