/*
 * Grid adapter that shows each Suggestions entry as its name plus an icon picked from that name.
 * Rows reuse recycled views through a ViewHolder stored in each view's tag. The icon is chosen by
 * testing the displayed text against a fixed series of site names.
 */
package lorberel.hdvideodownloader.appcontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.util.Suggestions;

import java.util.ArrayList;

public class GridViewAdapterSuggesstion extends BaseAdapter {
    private ArrayList<Suggestions> arrayList;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * The list is kept by reference, so later changes to it show once notifyDataSetChanged is
     * called.
     */
    public GridViewAdapterSuggesstion(ArrayList<Suggestions> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the layout parameters on the item's root are not
            // resolved against the grid.
            convertView = layoutInflater.inflate(R.layout.item_list_suggestion,null);
            viewHolder= new ViewHolder();
            viewHolder.tvBackground=convertView.findViewById(R.id.tv_background_suggestions);
            viewHolder.tvName=convertView.findViewById(R.id.tv_name_web_suggestions);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.tvName.setText(arrayList.get(position).getName());
        // The tests run in order and are case-sensitive, and the first match wins, so a name such
        // as "Facebook Vimeo" gets the Facebook icon. A name that matches none leaves whatever
        // image the recycled view last held.
        if (viewHolder.tvName.getText().toString().contains("Facebook")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_facebook);
        }
        else if (viewHolder.tvName.getText().toString().contains("Twitter")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_facebook);
        }
        else if (viewHolder.tvName.getText().toString().contains("Vimeo")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_vimeo);
        }
        else if (viewHolder.tvName.getText().toString().contains("Instagram")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_instagram);
        }
        else if (viewHolder.tvName.getText().toString().contains("Dailymotion")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_dailymotion);
        }
        else if (viewHolder.tvName.getText().toString().contains("9gag")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_9gag);
        }
        else if (viewHolder.tvName.getText().toString().contains("Liveleak")){
            viewHolder.tvBackground.setImageResource(R.drawable.ic_liveleak);
        }
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs only once per inflated view.
     */
    private static class ViewHolder{
        ImageView tvBackground;
        TextView tvName;

    }
}
