/*
 * Fills a grid with one cell per entry of the fragment's categoryTypes array, showing each
 * category's icon, name, file count in parentheses and total size, all read from the fragment's
 * categoryManager. Each new cell's layout is picked from the FileManagerConfig style flags.
 * setGridBackground then draws the cell's borders from its position: a fixed background per
 * position in the new style, or divider lines shaped by row and column otherwise. The adapter
 * keeps no copy of the data, so count and items are read from the fragment's current array on each
 * call.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CategoryGridAdapter extends BaseAdapter {
    final CategoryFragment fragment;
    private LayoutInflater inflater;
    /**
     * Column count from an integer resource; setGridBackground uses it to find the row and column
     * of a position.
     */
    private int numColumns;

    public CategoryGridAdapter(CategoryFragment fragment,
                               Context context) {
        super();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        numColumns = context.getResources().getInteger(
                R.integer.category_numColumns);
    }

    /**
     * Styles one cell's borders from its grid position; getView calls it for every bound cell, so
     * recycled views are restyled each time.
     */
    private void setGridBackground(View view, int pos) {
        // Adds one before dividing: 6 items in 2 columns give 7 / 2 = 3 rows, and 5 items give 6 /
        // 2 = 3.
        int numRows = (getCount() + 1) / numColumns;

        View bottomLine = view.findViewById(R.id.bottom_horizontal_line);
        View rightLine = view.findViewById(R.id.right_vertical_line);

        // The new style hides both divider lines and uses one background drawable per position;
        // only positions 0 to 5 have a case, and any later position keeps the background the view
        // already has.
        if (FileManagerConfig.isNewStyle()) {
            rightLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            switch (pos) {
                case 0:
                    view.setBackgroundResource(R.drawable.grid_first_left_bg);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.grid_first_right_bg);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.grid_middle_left_bg);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.grid_middle_right_bg);
                    break;
                case 4:
                    if (isThreeColumnLayout()) {
                        view.setBackgroundResource(R.drawable.grid_third_left_bg);
                    } else {
                        view.setBackgroundResource(R.drawable.grid_end_left_bg);
                    }
                    break;
                case 5:
                    if (isThreeColumnLayout()) {
                        view.setBackgroundResource(R.drawable.grid_third_right_bg);
                    } else {
                        view.setBackgroundResource(R.drawable.grid_end_right_bg);
                    }
                    break;
            }
        } else {
            // A cell in the last column gets no right line, e.g. with 2 columns, positions 1, 3
            // and 5.
            if ((pos + 1) % numColumns == 0) {
                rightLine.setVisibility(View.GONE);
            } else {
                // The right line's drawable depends on the row: top row, last row (from (numRows -
                // 1) * numColumns on), or any row between.
                if (pos < numColumns) {
                    rightLine.setBackgroundResource(R.drawable.grid_line_vertical_up);
                } else if (pos >= (numRows - 1) * numColumns) {
                    rightLine
                            .setBackgroundResource(R.drawable.grid_line_vertical_down);
                } else {
                    rightLine
                            .setBackgroundResource(R.drawable.grid_line_vertical_middle);
                }
                rightLine.setVisibility(View.VISIBLE);
            }
            // Cells in the last row lose the bottom line; with 6 items in 2 columns the last row
            // starts at (3 - 1) * 2 = 4, so positions 4 and 5. Other cells pick the bottom line's
            // drawable by even or odd position.
            if (pos >= (numRows - 1) * numColumns) {
                bottomLine.setVisibility(View.GONE);
            } else {
                if (pos % 2 == 0) {
                    bottomLine
                            .setBackgroundResource(R.drawable.grid_line_horizontal_left);
                } else {
                    bottomLine
                            .setBackgroundResource(R.drawable.grid_line_horizontal_right);
                }
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always false, so in the new style positions 4 and 5 take the end backgrounds.
     */
    private boolean isThreeColumnLayout() {
        return false;
    }

    @Override
    public int getCount() {
        return fragment.categoryTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return fragment.categoryTypes[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; only a fresh view chooses a layout, and style 3 is
        // checked before the new style, so style 3 wins if both flags are set.
        View view = convertView;
        FileCategory categoryItem = fragment.categoryTypes[position];
        if (view == null) {
            if (FileManagerConfig.isStyle3()) {
                view = inflater.inflate(R.layout.category_item_layout3, parent, false);
            } else if (FileManagerConfig.isNewStyle()) {
                view = inflater.inflate(R.layout.category_item_layout2, parent, false);
            } else {
                view = inflater.inflate(R.layout.category_item_layout, parent, false);
            }
        }

        // Every field is set on each call, since a recycled view still holds the icon and text of
        // its previous category.
        ImageView categoryIcon = (ImageView) view
                .findViewById(R.id.category_icon);
        categoryIcon.setImageResource(fragment.categoryManager.getCategoryIcon(categoryItem));
        TextView categoryText = (TextView) view
                .findViewById(R.id.category_text);
        categoryText.setText(fragment.categoryManager.getCategoryName(categoryItem));

        // The pair's first value is shown as the count in parentheses, e.g. "(12)", and its second
        // is formatted as a file size.
        LongPair info = fragment.categoryManager.getCategoryInfo(categoryItem);

        TextView categoryCount = (TextView) view
                .findViewById(R.id.category_count);
        categoryCount.setText("(" + info.first + ")");
        TextView categorySize = (TextView) view
                .findViewById(R.id.category_size);
        categorySize.setText(FileUtils.formatFileSize(info.second));

        setGridBackground(view, position);

        return view;
    }

}
