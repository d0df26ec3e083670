/*
 * Carries one answer or reply as public, nullable boxed fields that only the constructor fills.
 * LoadAnswersTask builds these objects, and VoteTask and ProveTask later overwrite the vote and
 * prove fields in place. An adapter holding the same objects therefore shows the change when it
 * rebinds.
 */
package answers;

import org.json.JSONArray;

/**
 * One answer or reply of a question, as LoadAnswersTask reads it from the server. pid is 0 for a
 * top-level answer and the parent's cid for a reply. user_vote is the current user's vote (1, -1,
 * 0) or null when voting is not offered; the prove flags are 1 when proved.
 */
public class Answer {
    public Integer cid;
    public Integer pid;
    public Integer uid;
    public String author_name;
    public String author_pic;
    public Long created;
    public String body;
    public Integer vote_points;
    public Integer user_vote;
    public Integer prove_by_advisor;
    public Integer prove_by_asker;
    /**
     * Null when the server sends no files array, because LoadAnswersTask reads it with
     * optJSONArray.
     */
    public JSONArray files;

    public Answer(Integer cid, Integer pid, Integer uid, String author_name, String author_pic, Long created, String body,
                  Integer vote_points, Integer user_vote, Integer prove_by_advisor, Integer prove_by_asker, JSONArray files) {
        this.cid = cid;
        this.pid = pid;
        this.uid = uid;
        this.author_name = author_name;
        this.author_pic = author_pic;
        this.created = created;
        this.body = body;
        this.vote_points = vote_points;
        this.user_vote = user_vote;
        this.prove_by_advisor = prove_by_advisor;
        this.prove_by_asker = prove_by_asker;
        this.files = files;
    }
}
