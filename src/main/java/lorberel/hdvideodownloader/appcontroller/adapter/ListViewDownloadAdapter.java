/*
 * Adapter for DownloadActivity's list of downloaded VideoFile entries. Each row shows a Glide
 * thumbnail loaded from the file path and the name cut by getNameByLength(30). Tapping the
 * thumbnail or the info area plays the file through an ACTION_VIEW intent. The settings icon opens
 * a popup whose items delete, rename or share the file. Rename and delete change the file on disk
 * first, and update listItems, the media store and the list only when that succeeds. The videoFile
 * field is shared by binding, clicks and the popup's default item.
 */
package lorberel.hdvideodownloader.appcontroller.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.model.VideoFile;
import lorberel.hdvideodownloader.ui.DownloadActivity;

import java.io.File;
import java.util.ArrayList;

public class ListViewDownloadAdapter extends BaseAdapter {
    private ArrayList<VideoFile> listItems;
    public DownloadActivity context;
    private LayoutInflater layoutInflater;
    /**
     * Overwritten by every getView call and every play click, so between clicks it refers to the
     * row bound or tapped last, not to a fixed row.
     */
    private VideoFile videoFile;
    /**
     * Never assigned in this class; the null checks before dismiss let the popup work when nothing
     * else has set it.
     */
    public Dialog dialog;

    public ListViewDownloadAdapter(DownloadActivity context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_downloaded_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_studio_thumb = convertView.findViewById(R.id.iv_studio_thumb);
            viewHolder.ll_studio_info = convertView.findViewById(R.id.ll_studio_info);
            viewHolder.tv_studio_name = convertView.findViewById(R.id.tv_studio_name);
            viewHolder.iv_studio_settings = convertView.findViewById(R.id.iv_studio_settings);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        videoFile = listItems.get(position);
        // Glide loads asynchronously and replaces any earlier request on this recycled ImageView,
        // so a reused row ends up with its own thumbnail rather than a stale one.
        Glide.with(context).load(videoFile.getPath()).into(viewHolder.iv_studio_thumb);
        viewHolder.tv_studio_name.setText(videoFile.getNameByLength(30));
        viewHolder.iv_studio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads listItems again at click time using the captured position, so a rename
                // made since binding is picked up.
                ListViewDownloadAdapter.this.videoFile = listItems.get(position);
                play(ListViewDownloadAdapter.this.videoFile);
            }
        });
        viewHolder.ll_studio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListViewDownloadAdapter.this.videoFile = listItems.get(position);
                play(ListViewDownloadAdapter.this.videoFile);
            }
        });
        viewHolder.iv_studio_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetting(position, v);
            }
        });
        return convertView;
    }

    /**
     * Popup for one row. Delete, rename and share act on the given position; any other item shares
     * the videoFile field.
     */
    public void dialogSetting(final int position, View v) {
        // Anchored to the tapped settings icon; the items are inflated from video_menu before the
        // popup is shown.
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.del:
                        // Acts on the position captured when the row was bound.
                        delete(position);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return true;
                    case R.id.rename:
                        dialogNewName(position);
                        return true;
                    case R.id.share:
                        share(listItems.get(position).getPath());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return true;
                    default:
                        // Any menu item other than the three handled shares videoFile, which is
                        // the row last bound or tapped and may differ from this row.
                        share(videoFile.getPath());
                        return true;
                }
            }
        });
        popupMenu.inflate(R.menu.video_menu);
        popupMenu.show();
    }

    public void rename(int position, String newName) {
        String oldName = listItems.get(position).getName();
        String oldPath = listItems.get(position).getPath();
        String type = listItems.get(position).getType();
        File from = new File(oldPath);
        // Keeps the directory, swaps the file name and appends the type as the extension. For
        // example, "/sdcard/Movies/clip.mp4" with type "mp4" and newName "trip" gives
        // "/sdcard/Movies/trip.mp4". A path with no "/" gives lastIndexOf -1, so the prefix is
        // empty and the result is a bare file name.
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName + "." + type;
        Log.i("myLog", newPath);
        File to = new File(newPath);
        // renameTo returns false rather than throwing when it fails; the model, the list and the
        // media store change only when it returns true.
        if (from.renameTo(to)) {
            listItems.get(position).setName(newName);
            listItems.get(position).setPath(newPath);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
            // Scanning both paths lets the media store drop the old entry and index the new one.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.cannot_rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
    }

    public void dialogNewName(final int position) {
        LinearLayout ll = new LinearLayout(context);
        // Padding values are in pixels.
        ll.setPadding(10, 15, 10, 15);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText etNewName = new EditText(context);
        etNewName.setHint("New name...");
        etNewName.setBackgroundResource(R.drawable.bg_edittext);
        etNewName.setTextColor(context.getResources().getColor(R.color.black));
        etNewName.setPadding(5, 10, 5, 10);
        ll.addView(etNewName);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setView(ll);
        dialog.setPositiveButton(context.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed, so a name of only spaces counts as empty and is refused; the dialog
                // closes in both cases.
                String newName = etNewName.getText().toString().trim();
                if (newName.equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.war_new_name), Toast.LENGTH_SHORT).show();
                } else {
                    rename(position, newName);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    public void delete(int position) {
        String name = listItems.get(position).getName();
        boolean deleted = FileUtils.deleteFile(listItems.get(position).getPath());
        if (deleted) {
            // The scan reads the path before listItems.remove, so the removal must come after it;
            // a failed delete leaves the row in place.
            MediaScannerConnection.scanFile(context, new String[]{listItems.get(position).getPath()}, null, null);
            listItems.remove(position);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete) + " " + name, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.cannot_delete) + name, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    public void play(VideoFile videoFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoFile.getPath()), "video/*");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    public void share(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(share, "Share using..."));
    }

    /**
     * Caches the four row views so they are found once per inflated view.
     */
    private static class ViewHolder {
        ImageView iv_studio_settings;
        ImageView iv_studio_thumb;
        LinearLayout ll_studio_info;
        TextView tv_studio_name;

        private ViewHolder() {
        }
    }
}
