package com.bravimex.filemanager;

import org.apache.ftpserver.filesystem.nativefs.impl.NativeFileSystemView;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFtpFile;
import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What an FTP client sees: "/" (the chroot folder) lists the mounted storages by their ids, and
 * "/<storageId>/rest" is that storage's own file (StorageManager.toRealPath). Any other path is
 * not found: it stands for a file under the folder "outside", which is never made, so nothing
 * there can be listed, read or written.
 */
final class StorageFileSystemView extends NativeFileSystemView {
    private final User user;
    /**
     * Base folder for paths that lie under no mounted storage; getFile only resolves such paths
     * under it.
     */
    private final File outside;
    /**
     * Virtual path of the working directory; only changeWorkingDirectory updates it.
     */
    private String currentDir = "/";

    private StorageFileSystemView(User user, File outside) throws FtpException {
        super(user, false);
        this.user = user;
        this.outside = outside;
    }

    /**
     * Makes one view per logged-in user, all sharing the same outside folder.
     */
    static FileSystemFactory factory(final File outside) {
        return new FileSystemFactory() {
            @Override
            public FileSystemView createFileSystemView(User user) throws FtpException {
                return new StorageFileSystemView(user, outside);
            }
        };
    }

    @Override
    public FtpFile getHomeDirectory() {
        return getFile("/");
    }

    @Override
    public FtpFile getWorkingDirectory() {
        return getFile(currentDir);
    }

    @Override
    public boolean changeWorkingDirectory(String dir) {
        // A path that is not a directory leaves the working directory unchanged and returns false.
        FtpFile target = getFile(dir);
        if (target.isDirectory()) {
            currentDir = target.getAbsolutePath();
        }
        return target.isDirectory();
    }

    @Override
    public FtpFile getFile(String name) {
        final StorageManager storages = StorageManager.getInstance();
        // Resolves name, relative or absolute, against the working directory into a path rooted at
        // "/".
        String path = getPhysicalName("/", currentDir, name, false);
        if (!"/".equals(path)) {
            // Null when the path lies under no mounted storage; the file then resolves under
            // outside.
            String real = storages.toRealPath(path);
            return new NativeFtpFile(path, real != null ? new File(real) : new File(outside, path), user) {
            };
        }
        // The root stands on the user's home folder, but it lists the storages instead of that
        // folder's contents.
        return new NativeFtpFile(path, new File(user.getHomeDirectory()), user) {
            @Override
            public List<FtpFile> listFiles() {
                List<FtpFile> roots = new ArrayList<FtpFile>();
                for (StorageItem storage : storages.getStorageItems()) {
                    // Each entry goes back through getFile, so it resolves to that storage's real
                    // folder.
                    roots.add(getFile(storages.toVirtualPath(storage.filePath)));
                }
                return roots;
            }
        };
    }
}
