/*
 * Holds one question's summary fields so they can be passed between screens, with custom
 * serialization hooks that carry the Experts array as its JSON text.
 */
package answers;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serializable so an item can travel in Intent extras or a Bundle. Experts, a JSONArray, is not
 * serializable: it travels as its JSON text.
 */
public class QuestionItem implements Serializable{
    public String title, avatar_url, name;
    public Integer created, nid, uid, comment_count, expert_answers, prove_by_asker, vote_points, prove_advisor;
    public Boolean user_follow;
    public transient JSONArray Experts;

    /**
     * Arguments come in a different order from the field declarations: uid comes before nid.
     */
    public QuestionItem(Integer uid, Integer nid, String title, Integer expert_answers, Integer prove_by_asker, Integer comment_count, Integer created, String name, String avatar_url, JSONArray Experts, Integer prove_advisor, Integer vote_points, Boolean user_follow) {
        this.nid = nid;
        this.uid = uid;
        this.title = title;
        this.created = created;
        this.avatar_url = avatar_url;
        this.name = name;
        this.Experts = Experts;
        this.comment_count = comment_count;
        this.expert_answers = expert_answers;
        this.prove_by_asker = prove_by_asker;
        this.prove_advisor = prove_advisor;
        this.vote_points = vote_points;
        this.user_follow = user_follow;
    }

    /**
     * Default fields go first, then the Experts text or null; readObject must read them back in
     * this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(Experts == null ? null : Experts.toString());
    }

    /**
     * Rebuilds Experts from its text, with null staying null; text that fails to parse is rethrown
     * as InvalidObjectException, so deserialization fails instead of producing a half-built item.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String experts = (String) in.readObject();
        try {
            Experts = experts == null ? null : new JSONArray(experts);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
