/*
 * Holds the destination-picking half of a copy or move. copyFiles and moveFiles store the files
 * and the operation type in the shared FileBrowser.fileOperation, and refresh rebuilds the screen
 * from that state and from currentDir. Clicking a row descends into that folder, Back climbs up,
 * and the paste button runs paste on a background thread, which clears the pending operation when
 * it finishes. refresh returns early until onCreateView has set rootView, so earlier calls only
 * store the operation; onCreateView ends by calling refresh to show it.
 */
package com.bravimex.filemanager;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.filemanager.media.MediaStoreHelper;
import com.bravimex.secrecy.EncryptTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The operation tab: the user walks to a folder (from the mounted volumes down) and pastes the
 * files the category tab handed over, copying or moving them there.
 */
public class OperationFragment extends Fragment implements OperationController, BackPressHandler,
        AdapterView.OnItemClickListener {
    /**
     * The adapter's backing list: refresh clears and refills it in place, so the adapter never
     * needs a new list.
     */
    private final ArrayList<FileItem> folders = new ArrayList<FileItem>();
    private ArrayAdapter<FileItem> adapter;
    private FileIconLoader iconLoader;
    private View rootView;
    /** The folder shown; null for the list of volumes. */
    private String currentDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.operation_tab, container, false);
        iconLoader = new FileIconLoader(getActivity());
        adapter = new ArrayAdapter<FileItem>(getActivity(), R.layout.file_browser_item, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.file_browser_item, parent, false);
                FileItemBinder.bindView(getContext(), view, getItem(position), iconLoader, null);
                return view;
            }
        };
        ListView list = (ListView) rootView.findViewById(R.id.operation_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        rootView.findViewById(R.id.operation_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paste();
            }
        });
        rootView.findViewById(R.id.operation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel empties the shared pending operation and redraws, so the operation bar's
                // visibility follows the cleared state.
                FileBrowser.fileOperation.clear();
                refresh();
            }
        });
        refresh();
        return rootView;
    }

    @Override
    public void copyFiles(ArrayList<FileItem> files) {
        FileBrowser.fileOperation.set(FileOperationType.copy, files);
        refresh();
    }

    @Override
    public void moveFiles(ArrayList<FileItem> files) {
        FileBrowser.fileOperation.set(FileOperationType.move, files);
        refresh();
    }

    /** Lists the current folder's subfolders and shows the paste bar while files wait. */
    @Override
    public void refresh() {
        if (rootView == null) {
            return;
        }
        folders.clear();
        if (currentDir == null) {
            // At the root, each entry is a volume labelled with its storageName instead of its
            // folder name; a volume whose path yields no FileItem is left out.
            for (StorageItem storage : StorageManager.getInstance().getStorageItems()) {
                FileItem item = FileUtils.createFileItem(storage.filePath);
                if (item != null) {
                    item.fileName = storage.storageName;
                    folders.add(item);
                }
            }
        } else {
            // listFiles returns null for a missing or unreadable folder, and the list then simply
            // stays empty.
            File[] children = new File(currentDir).listFiles();
            for (File child : children == null ? new File[0] : children) {
                FileItem item = FileUtils.createFileItem(child, null, false);
                if (item != null && item.isDir) {
                    folders.add(item);
                }
            }
            // Only folder contents are sorted; the volume list keeps the order StorageManager
            // gives.
            Collections.sort(folders, SortSettings.getInstance(getActivity()).getComparator());
        }
        adapter.notifyDataSetChanged();
        ((TextView) rootView.findViewById(R.id.operation_path)).setText(currentDir == null
                ? getString(R.string.storage_root) : StorageManager.getInstance().getDescriptionPath(currentDir));
        boolean waiting = FileBrowser.fileOperation.getOperationType() != FileOperationType.none;
        rootView.findViewById(R.id.operation_bar).setVisibility(waiting ? View.VISIBLE : View.GONE);
        // paste takes currentDir as its target, so the button is enabled only inside a folder and
        // not at the volume list.
        rootView.findViewById(R.id.operation_paste).setEnabled(currentDir != null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes folders directly, because the adapter shows that list in order.
        currentDir = folders.get(position).filePath;
        refresh();
    }

    /** Back goes up a folder; from a volume's top to the volume list. */
    @Override
    public boolean onBackPressed() {
        if (currentDir == null) {
            return false;
        }
        // Example: with /storage/sdcard0 mounted and currentDir at /storage/sdcard0/DCIM, Back
        // goes to /storage/sdcard0, and a second Back goes to null, the volume list.
        currentDir = StorageManager.getInstance().getMountedPaths().contains(currentDir) ? null
                : new File(currentDir).getParent();
        refresh();
        return true;
    }

    private void paste() {
        // These values are captured before the task starts, so the work uses the folder shown when
        // paste was pressed, even if the user navigates on.
        final FileOperation operation = FileBrowser.fileOperation;
        final boolean move = operation.getOperationType() == FileOperationType.move;
        final List<FileItem> files = operation.getFiles();
        final String target = currentDir;
        final MediaStoreHelper mediaStore = new MediaStoreHelper(getActivity());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ok = true;
                for (FileItem file : files) {
                    // A move into the folder the file is in leaves it as it is.
                    if (move && target.equals(new File(file.filePath).getParent())) {
                        continue;
                    }
                    File dest = EncryptTool.getUniqueFile(target + File.separator + file.fileName);
                    // A move first tries a plain rename. When renameTo returns false, for example
                    // across volumes, it falls back to copying and then deleting the source. A
                    // copy always goes straight to copyFile.
                    boolean done = move && new File(file.filePath).renameTo(dest);
                    if (!done) {
                        done = FileUtils.copyFile(file.filePath, dest);
                        if (done && move) {
                            // The source is deleted only after a successful copy; the result of
                            // delete is not checked, so done stays true.
                            new File(file.filePath).delete();
                        }
                    }
                    if (done) {
                        if (move) {
                            // A moved file's old path is dropped from the media store, and the
                            // destination is scanned in both cases.
                            mediaStore.delete(file.filePath);
                        }
                        mediaStore.scanPath(dest.getPath());
                    }
                    // ok ends true only if every file that was not skipped succeeded; the loop
                    // keeps going after a failure.
                    ok &= done;
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The pending operation is cleared before the activity check, so it is dropped
                // even when the fragment is no longer attached.
                operation.clear();
                // getActivity is null once the fragment is detached; no toast or refresh is shown
                // then.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), ok ? R.string.operation_success : R.string.operation_failed,
                        Toast.LENGTH_SHORT).show();
                ((FileExplorerTabActivity) getActivity()).refreshAll();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
