/*
 * Lists file names and, on tap, either opens the matching file from external storage or starts a
 * download of it. Each bind builds the local path from the row's fileName and sets a click
 * listener that checks whether that file exists. It also briefly creates a MediaPlayer on that
 * path and releases it.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    public ArrayList<FileInfo> arrayList;
    public Activity activity;

    public FileListAdapter(ArrayList<FileInfo> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int i) {
        final FileInfo fileInfo = arrayList.get(i);
        holder.fileName.setText(fileInfo.fileName);
        holder.fileName.setTypeface(G.tf);
        // For a fileName of report.pdf, the path is the external storage root plus
        // civil808/files/report.pdf; the download address is formed from the same name.
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"civil808/files/" + fileInfo.fileName);
        holder.fileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Existence is checked at tap time, not at bind time, so a file that finished
                // downloading after the row appeared opens directly.
                if (file.exists()){
                    G.openFile(activity,file);
                } else {
                    new AsyncTasks.DownloadTask("https://app-host.example/sites/default/files/" + fileInfo.fileName, activity, fileInfo.fileName, "files", null, null, null, null);
                }
            }
        });
        // MediaPlayer.create returns null when the file is missing or cannot be prepared, so the
        // result is checked before release.
        MediaPlayer mp = MediaPlayer.create(activity , Uri.fromFile(file));
        // Nothing plays it, so the player is released at once rather than kept for each bind.
        if (mp != null) {
            mp.release();
        }

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.file, viewGroup, false);

        return new FileViewHolder(itemView);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public ConstraintLayout fileItem;

        public FileViewHolder(View v) {
            super(v);
            fileName = (TextView) v.findViewById(R.id.file_name);
            fileItem = (ConstraintLayout) v.findViewById(R.id.file_item);
        }
    }
}
