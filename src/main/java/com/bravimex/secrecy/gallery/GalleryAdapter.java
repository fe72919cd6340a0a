/*
 * Cursor adapter that shows each encrypted picture as a full-size ImageView. It fills each view
 * through the shared icon adapter, using the FileItem at the cursor's position.
 */
package com.bravimex.secrecy.gallery;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.category.EncryptFileCursorAdapter;
import com.bravimex.secrecy.category.EncryptFileIconAdapter;

public class GalleryAdapter extends EncryptFileCursorAdapter {
	
	protected Context context;
	
	protected EncryptFileIconAdapter iconAdapter;
	
	public GalleryAdapter(Context context,
			Cursor cursor, EncryptFileIconAdapter fileIconAdapter) {
		super(context, cursor, fileIconAdapter);
		
		this.context = context;
		this.iconAdapter = fileIconAdapter;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Each view fills its gallery cell and carries the file_image id. That lets bindView find the
	 * image whether it is the view itself or a child inside it.
	 */
	private ImageView createImageView() {
		ImageView iv = new ImageView(context);
		iv.setId(R.id.file_image);
		iv.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return iv;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A null FileItem leaves the view unchanged. Otherwise the item is stored as the view's
		// tag, and its icon is loaded into the ImageView with null as the last argument.
		FileItem fi = getFileItem(cursor.getPosition());
		
		if (fi != null) {
			view.setTag(fi);
			ImageView iv = view instanceof ImageView
					? (ImageView) view
					: (ImageView) view.findViewById(
							R.id.file_image);
			iconAdapter.setIcon(fi, iv, null);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor,
			ViewGroup parent) {
		return createImageView();
	}
}
