/*
 * Feeds the encrypt-box category grid. Each cell shows one entry of the owning activity's
 * categories array with an icon, name, file count and total size, all taken from the activity's
 * category loader. The adapter keeps no copy of the data, so count and items follow the activity's
 * array, and a refresh is just notifyDataSetChanged. Cell decoration depends on the global style
 * flag: the new style uses per-position corner backgrounds, while the old style draws divider
 * lines worked out from the column count read from resources.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileManagerConfig;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.LongPair;
import com.bravimex.filemanager.R;

class CategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final EncryptMainActivity activity;
    /**
     * Grid column count from resources, used to find the last column and the last row when placing
     * divider lines.
     */
    private int columnCount;

    public CategoryAdapter(EncryptMainActivity owner, Context context) {
        super();
        this.activity = owner;
        this.inflater = LayoutInflater.from(context);
        this.columnCount = context.getResources().getInteger(R.integer.category_numColumns);
    }

    private void applyGridLines(View view, int position) {
        // Example: with 4 items and 2 columns this is 5 / 2 = 2 rows, so every position from 2 *
        // (2 - 1) = 2 onward counts as the last row.
        int rows = (this.getCount() + 1) / columnCount;

        View bottom = view.findViewById(R.id.bottom_horizontal_line);
        View side = view.findViewById(R.id.right_vertical_line);

        if (FileManagerConfig.isNewStyle()) {
            side.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            // Only positions 0 to 3 get a corner background; any further cell keeps whatever
            // background its layout or a recycled view already had.
            switch (position) {
                case 0:
                    view.setBackgroundResource(R.drawable.grid_first_left_bg);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.grid_first_right_bg);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.grid_second_end_left_bg);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.grid_second_end_right_bg);
                    break;
                default:
                    break;
            }
        } else {
            // Cells in the last column get no right-hand line; the others pick the top, bottom or
            // middle line piece by the row they sit in.
            if (((position + 1) % columnCount == 0)) {
                side.setVisibility(View.GONE);
            } else {
                if (position < columnCount) {
                    side.setBackgroundResource(R.drawable.grid_line_vertical_up);
                } else if (position >= columnCount * (rows - 1)) {
                    side.setBackgroundResource(R.drawable.grid_line_vertical_down);
                } else {
                    side.setBackgroundResource(R.drawable.grid_line_vertical_middle);
                }
                side.setVisibility(View.VISIBLE);
            }
            if (position >= columnCount * (rows - 1)) {
                bottom.setVisibility(View.GONE);
            } else {
                // The horizontal piece alternates by position parity: the left piece for even
                // positions and the right piece for odd ones.
                if (position % 2 == 0) {
                    bottom.setBackgroundResource(R.drawable.grid_line_horizontal_left);
                } else {
                    bottom.setBackgroundResource(R.drawable.grid_line_horizontal_right);
                }
                bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        return activity.categories.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileCategory category = activity.categories[position];
        View v = convertView;
        // A recycled view is reused as it is; the layout is chosen by style only when a new view
        // has to be inflated.
        if (v == null) {
            if (FileManagerConfig.isNewStyle() || FileManagerConfig.isStyle3()) {
                v = this.inflater.inflate(R.layout.encrypt_box_item_layout, parent, false);
            } else {
                v = this.inflater.inflate(R.layout.category_item_layout, parent, false);
            }
        }

        ImageView img = (ImageView)v.findViewById(R.id.category_icon);
        img.setImageResource(this.activity.categoryProvider.getCategoryIcon(category));

        TextView text = (TextView)v.findViewById(R.id.category_text);
        text.setText(this.activity.categoryProvider.getCategoryName(category));

        // The pair's first value is shown as the file count in parentheses, and its second value
        // as a size formatted by FileUtils.
        LongPair stats = this.activity.categoryProvider.getStats(category);
        TextView count = (TextView)v.findViewById(R.id.category_count);
        count.setText("(" + stats.first + ")");

        TextView size = (TextView)v.findViewById(R.id.category_size);
        size.setText(FileUtils.formatFileSize(stats.second));
        // Grid lines are set again on every call because a recycled view may still carry the
        // visibility and backgrounds of another position.
        this.applyGridLines(v, position);

        return v;
    }
}
