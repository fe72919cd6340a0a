/*
 * Filename filter that keeps directories and drops files whose category is picture, video or
 * music. The extension array given to the constructor only goes to the parent; accept does not use
 * it.
 */
package com.bravimex.secrecy.selector;

import com.bravimex.filemanager.CategoryTitleHelper;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileExtFilter;

import java.io.File;

public class NonMediaFilter extends FileExtFilter {

	public NonMediaFilter(String[] fileFilter) {
		super(fileFilter);
	}

	@Override
	public boolean accept(File dir, String filename) {
		boolean accepted = true;
		// Builds the full path so directories can be told apart, since directories are always
		// accepted.
		if (!new File(dir + File.separator + filename).isDirectory()) {
			FileCategory category = CategoryTitleHelper.getCategory(filename);
			if (category == FileCategory.Picture
					|| category == FileCategory.Video
					|| category == FileCategory.Music) {
				accepted = false;
			}
		}
		return accepted;
	}

}
