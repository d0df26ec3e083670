/*
 * Holds one advisor's uid, short and full name, and image address as public fields that the
 * constructor sets.
 */
package answers;

public class AdvisorItem {
    public Integer uid;
    public String name, full_name, image;

    public AdvisorItem(Integer uid, String name, String full_name, String image) {
        this.uid = uid;
        this.name = name;
        this.full_name = full_name;
        this.image = image;
    }
}
