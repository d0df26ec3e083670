package answers;

public class MediaEntry {
    public String url, title, path;

    /**
     * Arguments run title, url, path, while the fields are declared url, title, path.
     */
    public MediaEntry(Integer offset, String title, String url, String path, String langcode) {
        this.title = title;
        this.url = url;
        this.path = path;
    }
}
