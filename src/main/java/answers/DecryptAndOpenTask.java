/*
 * Opens an encrypted ebook. execute checks for the stored key, decrypts on a worker thread into
 * the cache folder, then on the main thread either starts the PDF viewer through open or shows an
 * error toast. decrypt does all the file work and can be called alone. open only builds the
 * intent, so the plain file must already be written when it runs.
 */
package answers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_PDFviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a downloaded ebook into the app's cache folder and opens it in activity_PDFviewer at
 * the given page. File format (README "Ebook file format"): a random 16-byte IV, then the
 * AES/CBC/PKCS5Padding ciphertext; the key is the SHA-256 of the "ebook_key" text login stores.
 * The plain copy keeps the book's file name, which the viewer saves in reading_ebooks, and the
 * viewer deletes it on exit.
 */
public class DecryptAndOpenTask {
    /**
     * These fields are set once by the constructor and read later by open, after the background
     * decryption.
     */
    public Activity activity;
    public String filename, picture, title;
    public File file;
    public Integer nid;
    public int page;

    public DecryptAndOpenTask(Activity activity, String filename, File file, String picture, String title, Integer nid, int page) {
        this.activity = activity;
        this.filename = filename;
        this.file = file;
        this.picture = picture;
        this.title = title;
        this.nid = nid;
        this.page = page;
    }

    public void execute() {
        final String key = G.ebook_key.getString("ebook_key", "");
        // Without the key (logged out) the book cannot be read.
        if (key.isEmpty()) {
            new CustomToast(activity.getString(R.string.ebook_login_needed));
            return;
        }
        // The plain copy goes under getCacheDir with the name G.getFileName gives for filename, so
        // opening the same book again overwrites it.
        final File plain = new File(activity.getCacheDir(), G.getFileName(filename));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    decrypt(file, plain, key);
                    done = true;
                } catch (IOException | GeneralSecurityException e) {
                    e.printStackTrace();
                    // A failed decryption removes the partial plain file, and the viewer is not
                    // started.
                    plain.delete();
                    done = false;
                }
                final boolean opened = done;
                // The toast and startActivity run on the main thread through the main looper's
                // Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened) {
                            open(plain);
                        } else {
                            new CustomToast(activity.getString(R.string.ebook_open_error));
                        }
                    }
                });
            }
        }).start();
    }

    public void open(File plain) {
        Intent intent = new Intent(activity, activity_PDFviewer.class);
        // The viewer gets the plain file as a file URI string under "Uri", and nid as text.
        intent.putExtra("Uri", Uri.fromFile(plain).toString());
        intent.putExtra("picture", picture);
        intent.putExtra("title", title);
        intent.putExtra("nid", "" + nid);
        intent.putExtra("current_page", page);
        activity.startActivity(intent);
    }

    /**
     * Reads the IV from the first 16 bytes of in and writes the plain text to out. A wrong key
     * fails on the padding of the last block.
     */
    public static void decrypt(File in, File out, String keyText) throws IOException, GeneralSecurityException {
        // The AES key is the 32-byte SHA-256 of the key text, so AES-256 is used whatever the
        // text's length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        try (InputStream input = new FileInputStream(in)) {
            byte[] iv = new byte[16];
            int read = 0;
            // read can return fewer bytes than asked, so the loop runs until all 16 IV bytes are
            // in; reaching the end of the file first throws.
            while (read < iv.length) {
                int n = input.read(iv, read, iv.length - read);
                if (n < 0) {
                    throw new IOException("ebook file shorter than its IV");
                }
                read += n;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            try (OutputStream output = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    // update returns null while the buffered input is shorter than one 16-byte
                    // block. In decrypt mode with padding it also holds back the last block for
                    // doFinal.
                    byte[] part = cipher.update(buffer, 0, n);
                    if (part != null) {
                        output.write(part);
                    }
                }
                // doFinal decrypts the held-back block and strips the PKCS5 padding. Ciphertext
                // whose length is not a multiple of 16 also fails here.
                output.write(cipher.doFinal());
            }
        }
    }
}
