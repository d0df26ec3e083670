/*
 * Streams a URL to a file under the app's external-storage folder on a new thread. The UI thread
 * sets up the button and progress bar before the thread starts. The thread writes to a .part file
 * and posts a percentage only when the whole-number value changes. It then renames the file and,
 * on the UI thread, hides the bar, re-enables the button, and shows either the play icon or an
 * error toast.
 */
package app.content;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import answers.CustomToast;

/**
 * Downloads a file in the background to &lt;external storage&gt;/BASE/&lt;folder&gt;/&lt;fileName&gt;,
 * the folder the detail screens and readers look in. The progress bar shows the percentage; when
 * done the button shows the play icon.
 */
public class FileDownloader {
    /** The app's folder on external storage, as ContentDetail, FileListAdapter and DownloadedEbookAdapter use it. */
    public static final String BASE = "civil808/";

    /**
     * For example, folder "pdf" and fileName "a.pdf" give <external root>/ + BASE + "pdf/a.pdf".
     */
    public static File target(String folder, String fileName) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), BASE + folder + "/" + fileName);
    }

    public FileDownloader(final String url, final Activity activity, final String fileName, final String folder,
                          final ProgressBar progressBar, final ImageView button) {
        final File file = target(folder, fileName);
        // The download goes to a .part file, renamed only when complete, so a broken download is
        // never taken for a finished one.
        final File part = new File(file.getPath() + ".part");
        // The button stays unclickable for the whole download, so the same file cannot be started
        // twice. The final UI step re-enables it on both success and failure.
        button.setClickable(false);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    // The mkdirs result is ignored. If the folder cannot be made, opening the
                    // output stream throws an IOException, which ends in the failure path.
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    // getContentLength returns -1 when the server sends no length. The length > 0
                    // check then keeps the bar at 0 until the download ends.
                    long length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    FileOutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        total += n;
                        if (length > 0) {
                            // The product is computed in long, so large files do not overflow. For
                            // example, with length 1,000,000, after 16,384 bytes the percent is
                            // 1,638,400 / 1,000,000 = 1.
                            final int percent = (int) (total * 100 / length);
                            // Posting only on change limits the work to about 101 UI updates,
                            // however many reads occur.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // done becomes true only if the complete .part file is renamed to its final
                    // name.
                    done = part.renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any failure, including an exception mid-stream or a failed rename, deletes the
                // partial file.
                if (!done)
                    part.delete();
                // Copied into a final local so the UI Runnable can read it.
                final boolean finished = done;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        button.setClickable(true);
                        if (finished)
                            button.setImageResource(R.drawable.white_play);
                        else
                            new CustomToast(activity.getString(R.string.error_in_connecting));
                    }
                });
            }
        }).start();
    }
}
