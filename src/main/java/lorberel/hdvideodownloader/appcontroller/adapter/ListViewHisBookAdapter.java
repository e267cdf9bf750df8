/*
 * Shows stored URL entries (title and URL per row) in a list inside an Activity and handles two
 * row actions. Tapping a row's main area returns the entry's URL to the Activity's caller through
 * setResult and closes the Activity. Tapping the delete area removes the entry from the database
 * through HisBookHelper and, only on success, from the in-memory list before the list redraws. The
 * list passed in is held by reference, so deletions also change the caller's list.
 */
package lorberel.hdvideodownloader.appcontroller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.model.URLItem;

import java.util.ArrayList;

public class ListViewHisBookAdapter extends BaseAdapter {
    /**
     * Kept as an Activity, not a plain Context, because row taps call setResult and finish on it.
     */
    private Activity context;
    private LayoutInflater layoutInflater;
    private ArrayList<URLItem> listItems;

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout llFinish;
        RelativeLayout rlDelete;
        TextView tvTitle;
        TextView tvUrl;
    }

    public ListViewHisBookAdapter(Activity context, ArrayList<URLItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is built; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_hisbook_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.llFinish = convertView.findViewById(R.id.ll_finish);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvUrl = convertView.findViewById(R.id.tv_url);
            viewHolder.rlDelete = convertView.findViewById(R.id.rl_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final URLItem hisBook = listItems.get(position);
        // Listeners are reattached on every bind because a recycled row may still carry listeners
        // bound to an older position.
        viewHolder.llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(listItems.get(position));
            }
        });
        viewHolder.tvTitle.setText(hisBook.getTitle());
        viewHolder.tvUrl.setText(hisBook.getUrl());
        viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(listItems.get(position));
            }
        });
        return convertView;
    }

    /**
     * The extra key tells the caller which list the URL came from: a bookmark goes under
     * "resultUrlBookmarks" and a history entry under "resultUrlHistory".
     */
    public void finishWithResult(URLItem item) {
        Intent returnIntent = new Intent();
        if (item.isBookmark()) {
            returnIntent.putExtra("resultUrlBookmarks", item.getUrl());
        } else {
            returnIntent.putExtra("resultUrlHistory", item.getUrl());
        }
        context.setResult(Activity.RESULT_OK, returnIntent);
        context.finish();
    }

    public void delete(URLItem item) {
        // The database row is deleted first, and the list and views change only if a row was
        // removed, so the list never drops an entry that is still stored.
        boolean isDeleted = HisBookHelper.getInstance(context).delete(item);
        if (isDeleted) {
            listItems.remove(item);
            notifyDataSetChanged();
            Toast.makeText(this.context, context.getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, context.getResources().getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * The position doubles as the id, so ids shift after a deletion.
     */
    public long getItemId(int position) {
        return position;
    }
}
