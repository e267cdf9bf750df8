/*
 * Adapter for the download list shown by DownloadTask. Each row shows a DownloadingListModel's
 * title and progress, plus a label, icon and delete button that depend on its status; finished
 * rows open DownloadActivity when tapped. A row's delete button finds the matching task in
 * MainActivity.listAsync by download id, cancels and removes it, and deletes its file and
 * notification. It then marks the entry Failed in MainActivity's list and refreshes DownloadTask's
 * static adapter. It therefore relies on that activity having been created and on positions lining
 * up between the two lists.
 */
package lorberel.hdvideodownloader.appcontroller.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.DownloadTask;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.model.DownloadingListModel;
import lorberel.hdvideodownloader.ui.DownloadActivity;
import lorberel.hdvideodownloader.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private ArrayList<DownloadingListModel> mDownloads;
    private Context context;

    /**
     * Keeps the caller's list by reference; DownloadTask passes
     * MainActivity.downloadingListModelArrayList, so this adapter and MainActivity share one list
     * object.
     */
    public ListViewAdapter(Context context, ArrayList<DownloadingListModel> list){
        this.context=context;
        mDownloads= list;
    }

    /**
     * Replaces the contents in place, which also changes the caller's shared list. Passing the
     * backing list itself clears it first and leaves it empty. No refresh is triggered here.
     */
    public void setData(List<DownloadingListModel> downloads) {
        mDownloads.clear();
        mDownloads.addAll(downloads);
    }

    @Override
    public int getCount() {
        return mDownloads.size();
    }

    @Override
    public DownloadingListModel getItem(int position) {
        return mDownloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_customlayout,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        DownloadingListModel item=mDownloads.get(position);
        if (item.getStatus()=="Downloading") {
            // A recycled view may have shown a finished row, so its text, delete button and click
            // are reset too.
            viewHolder.txt_Download.setText(R.string.downloading);
            viewHolder.img_logo.setImageResource(R.drawable.ic_downloading);
            viewHolder.img_delete.setVisibility(View.VISIBLE);
            viewHolder.li_main.setOnClickListener(null);
        }else if (item.getStatus()=="Downloaded"){
            convertView.setTag(viewHolder);
            viewHolder.txt_Download.setText("Downloaded");
            viewHolder.img_logo.setImageResource(R.drawable.ic_downloaded_icon);
            viewHolder.img_delete.setVisibility(View.GONE);
            viewHolder.li_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMedia = new Intent(context.getApplicationContext(),DownloadActivity.class);
                    // The intent is started from a non-activity context, which Android allows only
                    // with FLAG_ACTIVITY_NEW_TASK.
                    intentMedia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentMedia);
                }
            });
        }
        else{
            // Any other status is shown as Failed; entries cancelled by the delete button below
            // end up here.
            viewHolder.txt_Download.setText("Failed");
            viewHolder.img_logo.setImageResource(R.drawable.ic_download_fail);
            viewHolder.img_delete.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(item.getTitle());
        viewHolder.progressBar.setProgress(item.getProgress());
        // Stored on the holder so the delete click below reads the path of the row this view was
        // last bound to.
        viewHolder.videopath=mDownloads.get(position).getVideopath();

        // Final copy so the anonymous listener can capture the holder.
        final ViewHolder holder = viewHolder;
        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("click","no"+position);
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The entry is matched by download id, cancelled and removed, its file deleted and
                // its notification cleared. Position must point to the same entry in both
                // mDownloads and MainActivity.downloadingListModelArrayList.
                for (int i=0;i<= MainActivity.listAsync.size()-1;i++) {
                    Log.e("for loop","no"+MainActivity.listAsync.get(i).getId());
                    if (MainActivity.listAsync.get(i).getId()==mDownloads.get(position).getId()) {
                        MainActivity.listAsync.get(i).getAsync().cancel(true);
                        MainActivity.listAsync.remove(i);
                        FileUtils.deleteFile(holder.videopath);
                        mNotifyManager.cancel(mDownloads.get(position).getId());
                        // The index is applied to MainActivity's list; under DownloadTask's
                        // adapter that is the same list object as mDownloads.
                        MainActivity.downloadingListModelArrayList.get(position).setStatus("Failed");
                        // Needs DownloadTask.adapter to be set, otherwise this throws
                        // NullPointerException. The refresh rebinds the row into the Failed
                        // branch.
                        DownloadTask.adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views, found once per inflated view; videopath is filled in by getView,
     * not by the constructor.
     */
    public static final class ViewHolder {
        public TextView tvName;
        public ProgressBar progressBar;
        public ImageView img_delete,img_logo;
        public TextView txt_Download;
        public LinearLayout li_main;
        public String videopath;
        public ViewHolder(View rootView) {
            tvName = rootView.findViewById(R.id.txt_title);
            progressBar = rootView.findViewById(R.id.progress_horizontal);
            img_delete=rootView.findViewById(R.id.img_delete1);
            li_main=rootView.findViewById(R.id.li_main);
            txt_Download=rootView.findViewById(R.id.txt_Download);
            img_logo=rootView.findViewById(R.id.img_logo);
        }
    }
}
