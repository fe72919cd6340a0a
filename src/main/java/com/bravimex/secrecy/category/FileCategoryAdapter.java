/*
 * Cursor-backed list adapter that turns rows into FileItem objects and caches them by position.
 * getFileItem serves from the cache or converts the row on demand; RefreshFileListTask can prefill
 * the cache through changeData, and a cursor change through changeCursor clears it. bindView fills
 * each row with name, date, size and thumbnail, plus a checkbox mirroring the activity's selection
 * when checkboxes are shown.
 */
package com.bravimex.secrecy.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class FileCategoryAdapter extends CursorAdapter {
   /**
    * Keyed by cursor position, so entries are valid only for the cursor in use.
    */
   protected HashMap<Integer, FileItem> itemCache = new HashMap<Integer, FileItem>();
   protected LayoutInflater inflater;
   protected FileIconLoader thumbnailLoader;
   protected FileCategoryActivityBase activity;

   public FileCategoryAdapter(Context context, Cursor cursor, FileIconLoader thumbnailLoader) {
      super(context, cursor, false);
      this.inflater = LayoutInflater.from(context);
      this.thumbnailLoader = thumbnailLoader;
      // Only a FileCategoryActivityBase context is kept; with any other context, activity stays
      // null and bindView leaves rows unfilled.
      if(context instanceof  FileCategoryActivityBase) {
         this.activity = (FileCategoryActivityBase)context;
      }

   }

   /**
    * A cached null from a prefilled list is returned as is; otherwise the row is converted and, if
    * non-null, cached with its id from column 0, so a row yielding null is re-read on every call.
    */
   public FileItem getFileItem(int position) {
      Integer index = position;
      if(this.itemCache.containsKey(index)) {
         return this.itemCache.get(index);
      } else {
         Cursor cursor = (Cursor)getItem(position);
         FileItem item = this.cursorToFileItem(cursor);
         if(item == null) {
            return null;
         } else {
            item.dbId = cursor.getLong(0);
            this.itemCache.put(index, item);
            return item;
         }
      }
   }

   /**
    * Returns null for a null or empty cursor or a null path in column 1. Otherwise FileUtils
    * builds the item from the path; if it cannot, the item is filled from columns 0 to 3, with
    * column 3 scaled by 1000, e.g. 1500 becomes 1500000.
    */
   protected FileItem cursorToFileItem(Cursor cursor) {
      if(cursor != null && cursor.getCount() != 0) {
         String path = cursor.getString(1);
         if(path == null) {
            return null;
         } else {
            FileItem item = FileUtils.createFileItem(path);
            if(item == null) {
               item = new FileItem();
               item.dbId = cursor.getLong(0);
               item.filePath = cursor.getString(1);
               item.fileName = FileUtils.getFileName(item.filePath);
               item.fileSize = cursor.getLong(2);
               item.modifiedDate = cursor.getLong(3) * 1000L;
            }

            // Any failure reading the mime_type column is printed and ignored, leaving mimeType
            // unchanged.
            try {
               item.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
            } catch (Exception e) {
               e.printStackTrace();
            }

            return item;
         }
      } else {
         return null;
      }
   }

   public void clearCache() {
      this.itemCache.clear();
   }

   /**
    * Installs a prefilled list whose index i matches cursor row i, then calls super.changeCursor
    * directly so the overridden changeCursor does not wipe the fresh cache.
    */
   public void changeData(Cursor cursor, ArrayList<FileItem> items) {
      this.itemCache.clear();

      for(int ii = 0; ii < items.size(); ++ii) {
         this.itemCache.put(ii, items.get(ii));
      }

      super.changeCursor(cursor);
   }

   protected void bindThumbnail(View view, FileItem item) {
      ImageView thumbnail = (ImageView)view.findViewById(R.id.file_image);
      ImageView imgFrame = (ImageView)view.findViewById(R.id.file_image_frame);
      // Hidden files get a faded thumbnail at 30% opacity.
      thumbnail.setAlpha(item.isHidden?0.3F:1.0F);
      this.thumbnailLoader.setIcon(item, thumbnail, imgFrame);
   }

   @Override
   public void bindView(View view, Context context, Cursor cursor) {
      FileItem item = getFileItem(cursor.getPosition());
      if(item != null && activity != null) {
         view.setTag(item);
         TextView filename = (TextView)view.findViewById(R.id.file_name);
         filename.setText(item.fileName);
         TextView fileCount = (TextView)view.findViewById(R.id.file_count);
         fileCount.setVisibility(View.GONE);
         TextView tv = (TextView)view.findViewById(R.id.modified_time);

         // A zero or negative date hides the time field.
         if (item.modifiedDate>0) {
            tv.setText(FileUtils.formatDateString(activity, item.modifiedDate));
            tv.setVisibility(View.VISIBLE);
         }else {
            tv.setVisibility(View.GONE);
         }

         view.findViewById(R.id.storage_status).setVisibility(View.GONE);

         FileUtils.setText(view, R.id.file_size, FileUtils.formatFileSize(item.fileSize));

         ImageView checkBox = (ImageView)view.findViewById(R.id.file_checkbox);
         // Checkboxes appear on screens that always show them or while an action mode is open,
         // and reflect the current selection.
         if(activity.alwaysShowsCheckBoxes() || activity.getActionMode() != null) {
            checkBox.setVisibility(View.VISIBLE);
            // selected is refreshed from the selection manager on every bind, so recycled rows do
            // not keep stale state.
            item.selected = activity.getSelectionManager().isSelected(item);
            checkBox.setImageResource(item.selected?R.drawable.btn_check_on_holo_light:R.drawable.btn_check_off_holo_light);
            checkBox.setTag(item);
            view.setSelected(item.selected);
         } else {
            checkBox.setVisibility(View.GONE);
         }

         this.bindThumbnail(view, item);
      }
   }

   @Override
   public void changeCursor(Cursor cursor) {
      // Cached items belong to the old cursor's positions, so the cache is cleared before the
      // swap.
      this.itemCache.clear();
      super.changeCursor(cursor);
   }

   @Override
   public View newView(Context context, Cursor cursor, ViewGroup parent) {
      return this.inflater.inflate(R.layout.category_file_browser_item, parent, false);
   }
}
