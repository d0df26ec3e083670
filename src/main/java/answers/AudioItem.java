/*
 * Holds one audio entry's nid, title, uid, changed value, picture and audio addresses and
 * audio_size as public fields the constructor sets.
 */
package answers;

public class AudioItem {
    public Integer nid, uid, changed, audio_size;
    public String title, picture, audio;

    public AudioItem(Integer nid, String title, Integer uid, Integer changed, String picture, String audio, Integer audio_size) {
        this.nid = nid;
        this.title = title;
        this.uid = uid;
        this.changed = changed;
        this.picture = picture;
        this.audio = audio;
        this.audio_size = audio_size;
    }
}
