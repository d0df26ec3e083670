/*
 * Holds an attachment's name with its total and downloaded sizes, all set once by the constructor.
 */
package answers;

/**
 * An attachment of an answer. The sizes are 0 when unknown.
 */
public class FileInfo {
    public String fileName;
    public int fileSize;
    public int downloadedSize;

    public FileInfo(String fileName, int fileSize, int downloadedSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
    }
}
