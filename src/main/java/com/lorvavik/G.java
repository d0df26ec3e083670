/*
 * Holds process-wide static state that the app's screens share: player view references, typefaces,
 * preference handles, paged lists with their adapters and page counters, and the SQLite database.
 * onCreate runs at process start: it sets up the push client and stores the application context.
 * It also assigns the preference handles, loads the fonts, opens the bundled database if the file
 * already exists, and fills tax_list and advisor_list either through the loaders or from cached
 * JSON. Static helpers cover Persian digits, HMAC-SHA256 hex digests, Base64 file storage, opening
 * files in another app and copying the bundled database. Helpers that touch context, a preference
 * handle or database depend on onCreate having run first.
 */
package com.lorvavik;

import answers.EducationAdapter;
import answers.EducationItem;
import answers.FilmItem;
import answers.FilmListAdapter;
import answers.NetworkUtils;
import answers.PodcastAdapter;
import answers.PriceItem;
import answers.ProductKitAdapter;
import answers.QuestionItem;
import answers.QuestionListAdapter;
import answers.AnswerAdapter;
import answers.Answer;
import answers.AudioItem;
import answers.BookItem;
import answers.CollegeAdapter;
import answers.EbookListAdapter;
import answers.PediaAdapter;
import answers.SearchAdapter;
import answers.StoreItem;
import answers.TaxonomyTerm;
import answers.TermItem;
import answers.SearchResult;

import app.content.AdvisorListLoader;
import app.content.RecaptchaChecker;
import app.content.TaxonomyLoader;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.ChabokNotification;
import com.adpdigital.push.ChabokNotificationAction;
import com.adpdigital.push.NotificationHandler;
import com.adpdigital.push.OnDeeplinkResponseListener;
import com.adpdigital.push.PushMessage;
import com.lorvavik.activity.activity_main;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G extends Application {
    /**
     * Static references to the bottom-sheet player views; each is null until some screen assigns
     * it, and then holds whichever view was assigned last.
     */
    public static ImageView avatar,
            close_player,
            share_podcast,
            podcast_image,
            stop,
            backward,
            forward;
    public static TextView title,
            time,
            current_time,
            userpoint_txt;
    public static ToggleButton play1, play2;
    public static NestedScrollView bottom_sheet;
    /**
     * Typefaces loaded once in onCreate from the IRANSansWeb font files in assets, so views can
     * reuse them instead of reading the asset each time.
     */
    public static Typeface tf,
            tf_bold,
            tf_Light,
            tf_Medium,
            tf_UltraLight;
    /**
     * onCreate assigns every one of these handles the same default SharedPreferences object, so
     * they differ only in the key callers read through them; for example, Name.getString("Name")
     * and Mail.getString("Mail") read the same file, and the login handle carries both "IsLogin"
     * and "login_activity".
     */
    public static SharedPreferences Name,
            Mail,
            AvatarUrl,
            token,
            sessid,
            session_name,
            cookie,
            login,
            User,
            Pass,
            tax_list_json,
            advisor_list_json,
            news,
            vip,
            roles,
            calender,
            profile,
            tax_list_update_time,
            ebook_key,
            userpoint,
            uid;
    public static BottomSheetBehavior mBottomSheetBehavior;
    public static String share_podcast_nid;
    public static Boolean recaptcha = true;
    /**
     * Starts at -1, which lies outside every list index.
     */
    public static int mCurrentPlayingPosition = -1;
    public static SeekBar seekBar;
    public static Context context;
    public static Handler handler;
    /**
     * Maps taxonomy term id (tid) to term name; tax_read fills it and a later entry with the same
     * tid replaces the earlier one.
     */
    public static HashMap<String, String> tax_list = new HashMap<>();
    /**
     * Maps a list position written as a string ("0", "1", ...) to an advisor uid; advisor_read
     * fills it.
     */
    public static HashMap<String, String> advisor_list = new HashMap<>();
    /**
     * Each paged list below comes with an Integer page counter starting at 0 and, for most, an
     * adapter field; the counters are boxed Integers, so they compare by value only through equals
     * or unboxing.
     */
    public static ArrayList<QuestionItem> questionsArrayList = new ArrayList<>();
    public static Integer question_pagenum = 0;
    public static ArrayList<TaxonomyTerm> taxs = new ArrayList<>();
    public static RecyclerView taxs_list;
    public static ArrayList<QuestionItem> myquestionsArrayList = new ArrayList<>();
    public static Integer myquestion_pagenum = 0;

    public static QuestionListAdapter recyclerAdapter_questions;
    public static ArrayList<QuestionItem> followedquestionsArrayList = new ArrayList<>();
    public static Integer followedquestion_pagenum = 0;

    public static ArrayList<QuestionItem> relatedquestionsArrayList = new ArrayList<>();
    public static Integer relatedquestion_pagenum = 0;
    public static ArrayList<QuestionItem> myAnswersArrayList = new ArrayList<>();
    public static Integer myanswer_pagenum = 0;
    public static QuestionListAdapter recyclerAdapter_myanswer;
    public static QuestionListAdapter recyclerAdapter_myquestions;
    public static QuestionListAdapter recyclerAdapter_followedquestions;
    public static QuestionListAdapter recyclerAdapter_related;
    public static AnswerAdapter answer_list_adapter;
    public static ArrayList<Answer> AnswersArrayList = new ArrayList<>();
    public static Integer answer_pagenum = 0;
    public static ArrayList<TermItem> pediaArrayList = new ArrayList<>();
    public static Integer pedia_pagenum = 0;
    public static PediaAdapter pedia_list_adapter;
    public static EbookListAdapter ebooks_list_adapter;
    public static ArrayList<BookItem> ebooksArrayList = new ArrayList<>();
    public static ArrayList<StoreItem> collegeArrayList = new ArrayList<>();
    public static Integer ebooks_pagenum = 0;
    public static Integer college_pagenum = 0;
    /**
     * Empty until a screen sets a college type.
     */
    public static String college_type = "";
    public static CollegeAdapter college_list_adapter;
    public static ArrayList<EducationItem> educationArrayList = new ArrayList<>();
    public static Integer education_pagenum = 0;
    public static EducationAdapter education_list_adapter;
    public static ArrayList<PriceItem> product_kitArrayList = new ArrayList<>();
    public static Integer product_kit_pagenum = 0;
    public static ProductKitAdapter product_kit_list_adapter;
    public static ArrayList<AudioItem> podcastArrayList = new ArrayList<>();
    public static Integer podcast_pagenum = 0;
    public static PodcastAdapter recyclerAdapter_podcast;
    public static File taked_picture;
    public static ArrayList<FilmItem> film_play_lists = new ArrayList<>();
    public static Integer film_play_lists_page_num = 0;
    public static FilmListAdapter recyclerAdapter_film_play_lists;
    /**
     * Null until a screen assigns it.
     */
    public static Messenger messenger = null;
    public static boolean active_podcast_list_activity = false;
    /**
     * Null when the copied database file does not exist yet; makedb copies it and sets this field.
     */
    public static SQLiteDatabase database;
    /**
     * Both sort selectors start at 1.
     */
    public static Integer sort_ebooks = 1;
    public static Integer sort_college = 1;
    /**
     * Distinct request codes (1 and 2) let a permission result be matched to the request that
     * asked for it.
     */
    public static int WRITE_EXTERNAL_STORAGE_PERMISSION_CODE = 1;
    public static int RECORD_AUDIO_PERMISSION_CODE = 2;
    public static ArrayList<SearchResult> SearchsArrayList = new ArrayList<>();
    public static Integer Search_pagenum = 0;
    public static SearchAdapter Search_list_adapter;
    public static NotificationManager mNotificationManager;
    public static String searchValue;
    /**
     * Comma-separated list of content types used when no other search type is set.
     */
    public static String searchType = "college,designteam,article,publication";
    public static String pediasearchValue;
    /**
     * Instance field, unlike the rest; initPushClient sets it once.
     */
    public AdpPushClient pushClient = null;

    /**
     * Replaces each ASCII digit with the matching Persian digit and sets the result on the view;
     * "105" becomes "۱۰۵". The replacement digits are not ASCII, so no later replace call can
     * change an earlier one's output. A null transform throws NullPointerException.
     */
    public static void Eng2Fa(String transform, TextView to_set) {
        to_set.setText(transform.replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹").replace("0", "۰"));
    }

    /**
     * Same digit mapping as Eng2Fa, but returns the string instead of setting it on a view.
     */
    public static String Eng2FaForString(String transform){
        return transform.replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹").replace("0", "۰");
    }

    /**
     * Opening half of an HTML page; content is placed between CssPish and CssPass to form a full
     * document. The style makes text right-to-left and justified in IRANSansWeb loaded from the
     * app's asset fonts, caps images to the page width, and styles blockquotes, headings, links
     * and table cells.
     */
    public static String CssPish = "<!doctype>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta charset='utf-8'>\n" +
            "<style type='text/css'>\n" +
            "img {\n" +
            "\tmax-width:100% !important;\n" +
            "\theight:auto !important;\n" +
            "}@font-face {\n" +
            "    font-family: 'IRANSansWeb';\n" +
            "    src: url('file:///android_asset/fonts/IRANSansWeb.eot');\n" +
            "    src: url('file:///android_asset/fonts/IRANSansWeb.eot?#iefix') format('embedded-opentype'),\n" +
            "         url('file:///android_asset/fonts/fonts/IRANSansWeb.woff') format('woff'),\n" +
            "         url('file:///android_asset/fonts/IRANSansWeb.ttf') format('truetype');\n" +
            "    font-weight: normal;\n" +
            "    font-style: normal;\n" +
            "    unicode-range: U+0600\u201306FF;\n" +
            "}\n" +
            "* {\n" +
            "\t font-family: IRANSansWeb !important;\n" +
            "\t font-size: 12px;\n" +
            "\t font-style: normal;\n" +
            "\t font-weight: 500;\n" +
            "\t text-align: justify;\n" +
            "\t direction: rtl;\n" +
            "}\n" +
            "*:not([class*='btn']) {\n" +
            "  line-height: 30px;\n" +
            "  text-align: justify;\n" +
            "}\n" +
            "*:not([class*='btn']) img {\n" +
            "  display: block;\n" +
            "  margin: 5px auto;\n" +
            "  max-width: 100%;\n" +
            "}\n" +
            "blockquote {\n" +
            "  padding: 12px 12px 10px 11px;\n" +
            "  margin: 12px 0px;\n" +
            "  border-right: 5px solid #4DD0E1;\n" +
            "  background-color: #f9f9f9;\n" +
            "}\n" +
            "blockquote p {\n" +
            "  margin-bottom: 0;\n" +
            "  font-size: 13px;\n" +
            "  line-height: 28px !important;\n" +
            "  color: #676666;\n" +
            "  font-weight: normal;\n" +
            "}\n" +
            "p.article-links {\n" +
            "  display: inline-block;\n" +
            "  width: 100%;\n" +
            "  text-align: center !important;\n" +
            "  padding: 20px 0;\n" +
            "  background: #fcfcfc;\n" +
            "  border: 1px solid #f0f1f2;\n" +
            "  margin: 15px 0;\n" +
            "}\n" +
            "p.article-links a {\n" +
            "  display: inline-block;\n" +
            "  width: 100%;\n" +
            "  text-align: center !important;\n" +
            "}\n" +
            "h1,\n" +
            "h2,\n" +
            "h3,\n" +
            "h4,\n" +
            "h5,\n" +
            "h6 {\n" +
            "  font-weight: 400;\n" +
            "}\n" +
            "h1 a,\n" +
            "h2 a,\n" +
            "h3 a,\n" +
            "h4 a,\n" +
            "h5 a,\n" +
            "h6 a {\n" +
            "  display: inline !important;\n" +
            "}\n" +
            "h2 {\n" +
            "  font-size: 15px;\n" +
            "  margin: 16px 0 8px;\n" +
            "  line-height: 36px !important;\n" +
            "}\n" +
            "h3 {\n" +
            "  font-size: 13px;\n" +
            "  margin: 15px 0 12px;\n" +
            "  line-height: 36px !important;\n" +
            "}\n" +
            "h5,\n" +
            "h4 {\n" +
            "  font-size: 11px;\n" +
            "  margin: 14px 0 7px;\n" +
            "  line-height: 32px !important;\n" +
            "}\n" +
            "h5.relative_nodes,\n" +
            "h4.relative_nodes {\n" +
            "  color: #333;\n" +
            "  font-size: 10px;\n" +
            "  line-height: 18px;\n" +
            "  margin: 20px 0 15px 0;\n" +
            "  padding-bottom: 7px;\n" +
            "  position: relative;\n" +
            "  border-bottom: 1px solid #eee;\n" +
            "  font-weight: bold;\n" +
            "}\n" +
            "h5.relative_nodes:before,\n" +
            "h4.relative_nodes:before {\n" +
            "  content: \"\";\n" +
            "  position: absolute;\n" +
            "  bottom: -1px;\n" +
            "  width: 78px;\n" +
            "  height: 2px;\n" +
            "  background-color: #92278f;\n" +
            "}\n" +
            "h6 {\n" +
            "  font-size: 10px;\n" +
            "  margin: 12px 0 12px;\n" +
            "  font-weight: bold;\n" +
            "}td{\n" +
            "\tborder: 1px solid #95989A !important;\n" +
            "\tpadding: 4px 9px !important;\n" +
            "text-align:center;\n" +
            "\t}" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n";
    /**
     * Closes the body and html elements opened by CssPish.
     */
    public static String CssPass = "</body>\n" +
            "</html>";
    public static Integer version = 3;

    /**
     * Parses a JSON array of objects and stores each uid under its array index as a string;
     * [{"uid":"7"},{"uid":"9"}] puts "0"→"7" and "1"→"9". The map is not cleared first, so keys
     * from an earlier longer array stay. A parse error or a missing uid stops the loop, keeps the
     * entries already put and only prints the trace; an empty string adds nothing.
     */
    public static void advisor_read(String search) {
        try {
            JSONArray response_Json = new JSONArray(search);
            for (int i = 0; i < response_Json.length(); i++) {
                JSONObject Tax = response_Json.getJSONObject(i);
                String uid = Tax.getString("uid");
                G.advisor_list.put(String.valueOf(i), uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse lookup by linear scan over the key set, returning the first key whose value equals
     * the argument, or null if none does; with advisor_list {"0":"7","1":"9"} and value "9" it
     * returns "1". A HashMap has no fixed key order, so with duplicate values which key comes back
     * is not fixed, and a null value in the map throws NullPointerException when reached.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Parses a JSON array of {tid, name} objects into tax_list; like advisor_read, it keeps
     * existing entries, and a bad element ends the loop with the earlier entries already stored.
     */
    public static void tax_read(String search) {
        try {
            JSONArray response_Json = new JSONArray(search);
            for (int i = 0; i < response_Json.length(); i++) {
                JSONObject Tax = response_Json.getJSONObject(i);
                String tid = Tax.getString("tid");
                String name = Tax.getString("name");
                G.tax_list.put(tid, name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All handles share one preferences object, so each line removes one key from the same file;
     * apply changes the in-memory values at once and writes to disk in the background. Keys not
     * listed here, such as "login_activity" set in onCreate, stay.
     */
    public static void deleteStoredPreferences() {
        login.edit().remove("IsLogin").apply();
        Name.edit().remove("Name").apply();
        Mail.edit().remove("Mail").apply();
        AvatarUrl.edit().remove("AvatarUrl").apply();
        token.edit().remove("token").apply();
        sessid.edit().remove("sessid").apply();
        session_name.edit().remove("session_name").apply();
        cookie.edit().remove("cookie").apply();
        Pass.edit().remove("Pass").apply();
        tax_list_json.edit().remove("tax_list_json").apply();
        roles.edit().remove("roles").apply();
        vip.edit().remove("vip").apply();
        news.edit().remove("news").apply();
        calender.edit().remove("calender").apply();
        profile.edit().remove("profile").apply();
        tax_list_update_time.edit().remove("time").apply();
        advisor_list_json.edit().remove("advisor_list_json").apply();
        ebook_key.edit().remove("ebook_key").apply();
        userpoint.edit().remove("userpoint").apply();
        uid.edit().remove("uid").apply();

    }

    /**
     * Computes a MAC of msg under keyString with the named JCA algorithm; with HmacSHA256, doFinal
     * returns 32 bytes whatever the message length.
     */
    public static byte[] hmacDigest(String algorithm, byte[] keyString, byte[] msg) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = null;
        try {
            mac = Mac.getInstance(algorithm);
            SecretKeySpec key = new SecretKeySpec(keyString, algorithm);
            mac.init(key);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        }
        byte[] bytes = mac.doFinal(msg);
        return bytes;
    }


    /**
     * Writes two lowercase hex characters per byte, high nibble first; masking with 0xFF stops
     * sign extension, so byte -1 becomes 255 and gives "ff", while 0x0A gives "0a". An empty array
     * gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the HMAC-SHA256 of message under key as 64 lowercase hex characters, or null if any
     * step throws. getBytes uses the platform default charset for both key and message.
     */
    public static String generateHashWithHmac256(String message, String key) {
        try {
            final String hashingAlgorithm = "HmacSHA256"; //or "HmacSHA1", "HmacSHA512"
            final byte[] byteKey = key.getBytes();
            final byte[] bytes = hmacDigest(hashingAlgorithm, byteKey, message.getBytes());
            return toHex(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Stores body as Base64 text of its UTF-8 bytes and replaces any existing file content; read
     * reverses this. Base64.DEFAULT breaks the output into lines, and read tolerates those breaks.
     * Errors only print a trace, so the file may be left partly written.
     */
    public static void write(File file, String body) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            byte[] data = body.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            myOutWriter.append(base64);
            myOutWriter.close();
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole file, joins its lines with '\n' and decodes the Base64 back to UTF-8 text. A
     * missing or unreadable file is caught silently and leaves file_content empty, which decodes
     * to an empty array and so returns "".
     */
    public static String read(File file) {
        String file_content = "";
        try {
            InputStream inputStrea = new FileInputStream(file);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStrea));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
            file_content = total.toString();
            r.close();
        } catch (IOException e) {
        }
        // Base64.DEFAULT decoding skips the newlines that write inserted and that the loop above
        // added back.
        byte[] data = Base64.decode(file_content, Base64.DEFAULT);
        try {
            String text = new String(data, "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies in to out in 1024-byte chunks until read returns no more bytes, then closes both
     * streams; on an IOException it prints the trace and the streams are not closed here.
     */
    public static void copyFromAssets(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void openFile(Activity activity, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // get uri for new API
            uri = FileProvider.getUriForFile(G.context, "com.lorvavik", file);
            // Lets the receiving app read the content URI for this intent only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // get uri for old API
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        // The checks run in order and test the whole URI string with contains, so the first match
        // wins; "report.docx" matches the first branch through ".doc", mp3 shares the wav type,
        // and both .jpg and .png are sent as image/jpeg.
        if (uri.toString().contains(".doc") || uri.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (uri.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (uri.toString().contains(".ppt") || uri.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (uri.toString().contains(".xls") || uri.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (uri.toString().contains(".zip") || uri.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, uri.toString().contains(".rar") ? "application/vnd.rar" : "application/zip");
        } else if (uri.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (uri.toString().contains(".wav") || uri.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (uri.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (uri.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (uri.toString().contains(".3gp") || uri.toString().contains(".mpg") || uri.toString().contains(".mpeg") || uri.toString().contains(".mpe") || uri.toString().contains(".mp4") || uri.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // unknown type: Android will show all applications installed on the device
            // so you can choose which application to use
            intent.setDataAndType(uri, "*/*");
        }

        // If no installed app handles the intent, the ActivityNotFoundException is caught and
        // nothing is shown.
        try {

            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Sets margins in pixels, but only when the view's layout params support margins; other views
     * are left unchanged. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Returns the text after the last '/'; "a/b/c.pdf" gives "c.pdf", a string without '/' comes
     * back whole, and since split drops trailing empty strings "a/b/" gives "b".
     */
    public static String getFileName(String path) {
        String[] array = path.split("/");
        return array[array.length - 1];
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty. It
     * returns false at the first child that fails, leaving the remaining children in place. A
     * plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();

    }

    public static void makedb(Activity activity) {
        // Makes sure the app's files directory exists before the database file is created in it.
        new File(activity.getFilesDir() + "").mkdirs(); //data/data/app/files
        File file = new File(activity.getFilesDir(), "civil8082.5.0.sqlite");

        if (!file.exists()) {
            // Выполняем копирование базы из папки assets

            try {
                // Runs only on the first launch; once the file exists it is never copied over
                // again, so a newer asset replaces it only if the file is deleted first.
                copyFromAssets(activity.getBaseContext().getAssets().open("civil8082.5.0.sqlite"), new FileOutputStream(file));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Opens the copied file, or creates an empty database at that path if the copy did not
        // produce one.
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Plays animation resource i on the view only when position is beyond last_position, so rows
     * animate while scrolling forward; position 5 with last_position 4 animates, and going back to
     * 3 does not. The caller keeps last_position up to date, and the static context must already
     * be set.
     */
    private static void setAnimation(View viewToAnimate, int position, int last_position, int i) {
        if (position > last_position) {
            Animation animation = AnimationUtils.loadAnimation(context, i);
            viewToAnimate.startAnimation(animation);
        }
    }

    /**
     * Public entry point to the private setAnimation, with the same arguments and behaviour.
     */
    public static void RecyclersetAnimation(View viewToAnimate, int position, int last_position, int i) {
        setAnimation(viewToAnimate, position, last_position, i);
    }

    /**
     * Builds the push handler. A notification counts as rich when it carries "mediaUrl", either in
     * its extras or, when there are no extras, in the message's notification JSON. Plain
     * notifications with text get big-text style and, on Jelly Bean and later, maximum priority.
     * Every path then hands on to the library's default behaviour.
     */
    public final NotificationHandler createNotificationHandler() {
        return new NotificationHandler() {
            @Override
            public boolean buildNotification(ChabokNotification receivedNotification,
                                             NotificationCompat.Builder holder) {
                boolean isRichPush = false;
                if (receivedNotification.getExtras() != null) {
                    isRichPush = receivedNotification.getExtras().containsKey("mediaUrl");
                } else if (receivedNotification.getMessage() != null) {
                    PushMessage message = receivedNotification.getMessage();
                    if (message.getNotification() != null) {
                        isRichPush = message.getNotification().has("mediaUrl");
                    }
                }
                if (!isRichPush) {
                    String text = receivedNotification.getText();
                    if (text != null) {
                        NotificationCompat.Style bigTextStyle = new NotificationCompat.BigTextStyle().bigText(text);
                        holder.setStyle(bigTextStyle);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.setPriority(NotificationCompat.PRIORITY_MAX);
                        }
                    }
                }
                return super.buildNotification(receivedNotification, holder);
            }

            // Tapping a notification opens the main activity.
            @Override
            public Class getActivityClass(ChabokNotification message) {
                return activity_main.class;
            }

            // Sends a tracking event named by the action type (taken, opened or dismissed) that
            // carries the stored Name and Mail, with "" when they are missing; other action types
            // send nothing, and the default handling still runs afterwards.
            @Override
            public boolean notificationOpened(ChabokNotification notification, ChabokNotificationAction action) {
                if (action.type == ChabokNotificationAction.ActionType.ActionTaken) {
                    JSONObject ActionTaken = new JSONObject();
                    try {
                        ActionTaken.put("Name", Name.getString("Name", ""));
                        ActionTaken.put("Mail", Mail.getString("Mail", ""));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdpPushClient.get().track("notification_Action", ActionTaken);
                } else if (action.type == ChabokNotificationAction.ActionType.Opened) {
                    JSONObject Opened = new JSONObject();
                    try {
                        Opened.put("Name", Name.getString("Name", ""));
                        Opened.put("Mail", Mail.getString("Mail", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdpPushClient.get().track("notification_opened", Opened);
                } else if (action.type == ChabokNotificationAction.ActionType.Dismissed) {
                    JSONObject Dismissed = new JSONObject();
                    try {
                        Dismissed.put("Name", Name.getString("Name", ""));
                        Dismissed.put("Mail", Mail.getString("Mail", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdpPushClient.get().track("notification_dismissed", Dismissed);
                }
                return super.notificationOpened(notification, action);
            }
        };
    }

    /**
     * Synchronized with a null check, so the push client is set up at most once per application
     * instance even if called again. It runs in development mode and registers the notification
     * handler above and a deeplink listener.
     */
    public final synchronized void initPushClient() {
        if (pushClient == null) {
            pushClient = AdpPushClient.init(getApplicationContext(),
                    activity_main.class /*- custom notification handle class*/,
                    "YOUR_APP_ID",
                    "YOUR_API_KEY",
                    "YOUR_USERNAME"
                    , "YOUR_PASSWORD");
            pushClient.setDevelopment(true);
            pushClient.addNotificationHandler(createNotificationHandler());
            pushClient.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplinkUri) {
                    return true;
                }
            });
        }
    }

    /**
     * Runs once per process before any activity starts. initPushClient uses getApplicationContext
     * directly, so it does not need the static context assigned after it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPushClient();
        context = getApplicationContext();
        Name = PreferenceManager.getDefaultSharedPreferences(context);
        Mail = PreferenceManager.getDefaultSharedPreferences(context);
        AvatarUrl = PreferenceManager.getDefaultSharedPreferences(context);
        token = PreferenceManager.getDefaultSharedPreferences(context);
        sessid = PreferenceManager.getDefaultSharedPreferences(context);
        session_name = PreferenceManager.getDefaultSharedPreferences(context);
        cookie = PreferenceManager.getDefaultSharedPreferences(context);
        login = PreferenceManager.getDefaultSharedPreferences(context);
        User = PreferenceManager.getDefaultSharedPreferences(context);
        Pass = PreferenceManager.getDefaultSharedPreferences(context);
        tax_list_json = PreferenceManager.getDefaultSharedPreferences(context);
        roles = PreferenceManager.getDefaultSharedPreferences(context);
        vip = PreferenceManager.getDefaultSharedPreferences(context);
        news = PreferenceManager.getDefaultSharedPreferences(context);
        calender = PreferenceManager.getDefaultSharedPreferences(context);
        profile = PreferenceManager.getDefaultSharedPreferences(context);
        uid = PreferenceManager.getDefaultSharedPreferences(context);
        tax_list_update_time = PreferenceManager.getDefaultSharedPreferences(context);
        advisor_list_json = PreferenceManager.getDefaultSharedPreferences(context);
        ebook_key = PreferenceManager.getDefaultSharedPreferences(context);
        userpoint = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor1 = login.edit();
        // Resets "login_activity" to false on every process start.
        editor1.putBoolean("login_activity", false);
        editor1.apply();

        tf = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf");
        tf_bold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb_Bold.ttf");
        tf_Light = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb_Light.ttf");
        tf_Medium = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb_Medium.ttf");
        tf_UltraLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb_UltraLight.ttf");
        // Opens the database only if makedb copied it in an earlier run; otherwise it stays null
        // until makedb runs.
        File file = new File(getFilesDir(), "civil8082.5.0.sqlite");
        if (file.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            database = null;
        }

        new AdvisorListLoader();
        new RecaptchaChecker();
        // A missing timestamp defaults to now, giving a difference of about 0, so on first start
        // only an empty cache can trigger a refresh.
        long time_diff = System.currentTimeMillis() - tax_list_update_time.getLong("time", System.currentTimeMillis());
        // Refreshes when the cached taxonomy JSON is empty or more than 10000000 milliseconds
        // older than the stored timestamp.
        if (tax_list_json.getString("tax_list_json", "").equals("") || time_diff > 10000000) {
            if (NetworkUtils.isOnline(context)) {
                new TaxonomyLoader();
                // The timestamp is stored as soon as the loader is created, not when loading
                // finishes.
                SharedPreferences.Editor editor = tax_list_update_time.edit();
                editor.putLong("time", System.currentTimeMillis());
                editor.apply();
            } else {
                // Offline, the cached JSON is parsed; if the cache is empty, the parse fails
                // inside tax_read and the list stays empty.
                tax_read(tax_list_json.getString("tax_list_json", ""));
                advisor_read(advisor_list_json.getString("advisor_list_json", ""));
            }
        } else {
            tax_read(tax_list_json.getString("tax_list_json", ""));
            advisor_read(advisor_list_json.getString("advisor_list_json", ""));
        }
    }

    /**
     * Dismisses the push client if one exists; the platform calls onTerminate only on emulated
     * processes, not on real devices.
     */
    @Override
    public void onTerminate() {
        if (AdpPushClient.get() != null) {
            AdpPushClient.get().dismiss();
        }
        super.onTerminate();
    }
}
