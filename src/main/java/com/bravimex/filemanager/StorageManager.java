/*
 * Keeps a process-wide list of mounted storage volumes and answers path questions against it. init
 * reads the platform volume list through reflection, classes each mounted volume as USB, SD card
 * or phone storage and replaces the list. On API 23 and up it may then add USB OTG volumes and
 * build the UsbOtgManager. Queries walk the list in order and take the first match by path prefix
 * or storage id, and they convert between real paths and virtual paths shaped /storageId/rest.
 * init must run before queries find anything, and reset empties everything again.
 */
package com.bravimex.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bravimex.device.DeviceInfo;
import com.bravimex.filemanager.usbotg.UsbOtgManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StorageManager {
    final private static String TAG = "MountPointManager";
    /**
     * Copy-on-write, so the unsynchronized query methods iterate a snapshot while init clears and
     * refills the list.
     */
    private CopyOnWriteArrayList<MountPoint> mountPoints;
    private Context context;
    /**
     * Resolved on the platform storage manager in init; if it cannot be found, init stops before
     * building any list.
     */
    private Method volumeStateMethod;
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static StorageManager instance = new StorageManager();
    private StorageManager() {
    	storageManager = null;
        mountPoints = new CopyOnWriteArrayList<MountPoint>();
    }
    
    public static StorageManager getInstance() {
        return instance;
    }
    
    /**
     * Switches to the pk_usb_storage label only for one configured brand when the default language
     * is English; without device info the usb_storage label is kept.
     */
    private String getUsbStorageName() {
    	String usbStorageName = context.getString(R.string.usb_storage);
    	DeviceInfo deviceInfo = FileManagerConfig.getConfigStore();
    	if (deviceInfo != null) {
    		if ("QMOBILE".equalsIgnoreCase(deviceInfo.getBrand())
        			&& "en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
        			usbStorageName = context.getString(R.string.pk_usb_storage);
        		}
    	}
    	
    	return usbStorageName;
    }
    
    /**
     * 此API能直接获取对应挂载点的状态。
     */
    private String getVolumeState(String mountPoint) {
        // Yields null when the method was not resolved, the path is null, the call returns null or
        // reflection fails; isMounted treats null as not mounted.
        String state = null;

        try {
            if (null != volumeStateMethod && null != mountPoint) {
                Object result = volumeStateMethod.invoke(storageManager, mountPoint);
                if (null != result) {
                    state = (String) result;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Adds USB OTG volumes from the VolumeInfo list. A volume qualifies only if its type is
     * TYPE_PUBLIC, it is mounted readable, its disk id passes isUsbOtgVolume and its path reports
     * a nonzero length. Each qualifying volume gets the USB label and storage id. Its browse
     * intent's authority plus its filesystem UUID build a new UsbOtgManager, so with several such
     * volumes the last one wins. Any reflection failure is printed and ends the scan, and the
     * entries added so far stay.
     */
    @SuppressLint("DefaultLocale")
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    private void initVolumeSdk23() {
        try {
            Class volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
            Method getTypeMethod = volumeInfoClazz.getMethod("getType");
            Method getPathMethod = volumeInfoClazz.getMethod("getPath");
            Method isMountedMethod = volumeInfoClazz.getMethod("isMountedReadable");
            Method getDiskIdMethod = volumeInfoClazz.getMethod("getDiskId");
            // Reads a static int constant by reflection, so the object argument plays no part.
            int TYPE_PUBLIC = volumeInfoClazz.getField("TYPE_PUBLIC").getInt(volumeInfoClazz);
            Method getVolumes = android.os.storage.StorageManager.class.getMethod("getVolumes");
            Object ret = getVolumes.invoke(storageManager);
            for (Object obj : (List)ret) {
                MountPoint mntPoint = new MountPoint();
                boolean mounted = false;
                if ((Integer)getTypeMethod.invoke(obj) == TYPE_PUBLIC) {
                    mounted = (Boolean)isMountedMethod.invoke(obj);
                }
                if (mounted) {
                    String id = (String)getDiskIdMethod.invoke(obj);
                    File file = (File)getPathMethod.invoke(obj);
                    if (file != null && isUsbOtgVolume(id) && file.length() !=0) {
                        mntPoint.path = file.getAbsolutePath();
                        mntPoint.external = true;
                        mntPoint.mounted = true;
                        mntPoint.description = getUsbStorageName();
                        mntPoint.storageId = FileManagerConfig.getUsbStorageName();
                        mntPoint.icon = context.getResources().getDrawable(R.drawable.usb_otg_storage);
                        Method getFsUuidMethod = volumeInfoClazz.getMethod("getFsUuid");
                        Method buildBrowseIntentMethod = volumeInfoClazz.getMethod("buildBrowseIntent");
                        String uuid = (String)getFsUuidMethod.invoke(obj);
                        Intent intent = (Intent)buildBrowseIntentMethod.invoke(obj);
                        if (intent != null) {
                            Uri uri = intent.getData();
                            String authority = uri.getAuthority();
                            otgHelper = new UsbOtgManager(context, authority, uuid, mntPoint.path);
                        }

                        // MountPoint equality is by path, so a volume already listed by init is
                        // not added twice.
                        if (!mountPoints.contains(mntPoint)) {
                            mountPoints.add(mntPoint);
                        }
                    }
                }
                
                AppLog.info(TAG, "initVolumeSDK23, volume:" + obj.toString());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a disk id "disk:8,16" splits into "disk" and "8,16", and the second part starts
     * with "8,", so the result is true. A null id, or one without exactly one colon, gives false.
     */
    private  boolean isUsbOtgVolume(String diskId) {
        if (null != diskId) {
            String[] strs = diskId.split(":");
            if (null != strs && strs.length == 2) {
                if (strs[1].startsWith("8,")) {
                    AppLog.debug(TAG, "this is a usb otg");
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Drops the context, platform service, volumes and OTG helper; queries then find no mount
     * points until init runs again.
     */
    public void reset() {
    	context = null;
    	storageManager = null;
    	if (mountPoints != null) {
    		mountPoints.clear();
    	}
    	
    	otgHelper = null;
    }
    
    private android.os.storage.StorageManager storageManager = null;
    /**
     * Shares its lock with getStorageItems, which may call it, and keeps the application context
     * rather than the caller's context.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        storageManager = (android.os.storage.StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        otgHelper = null;
        try {
            // Without this method no volume state can be read, so init returns here and the
            // previous list stays in place.
            volumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            return;
        }
        
        long start = System.currentTimeMillis();
        try {
            // Built aside and swapped in only after the whole loop succeeds, so an exception
            // leaves the old list untouched.
            List<MountPoint> newMountPoints = new ArrayList<MountPoint>();
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getVolumeList = android.os.storage.StorageManager.class.getMethod("getVolumeList");
            Object result = getVolumeList.invoke(storageManager);
            for (Object storageVolumeElement : (Object[]) result) {
                MountPoint mountPoint = new MountPoint();
                mountPoint.path = (String)getPath.invoke(storageVolumeElement);
                // Volumes with an empty path, or not in the mounted state, are skipped entirely.
                mountPoint.mounted = isMounted(mountPoint.path);
                if (!TextUtils.isEmpty(mountPoint.path) && mountPoint.mounted) {
                	// A path containing USB in any letter case, e.g. /storage/usbdisk, is classed
                	// as USB storage before the removable flag is read. Otherwise removable means
                	// SD card and non-removable means phone storage.
                	if (mountPoint.path.toUpperCase().contains("USB")) {
                		mountPoint.external = true;
                        mountPoint.description = getUsbStorageName();
                        mountPoint.storageId = FileManagerConfig.getUsbStorageName();
                        mountPoint.icon = context.getResources().getDrawable(R.drawable.usb_otg_storage);
                	} else {
                		mountPoint.external = (Boolean)isRemovable.invoke(storageVolumeElement);
                    	if (mountPoint.external) {
    	                    mountPoint.description = context.getString(R.string.storage_sd_card);
    	                    mountPoint.storageId = FileManagerConfig.getSdCardName();
    	                    mountPoint.icon = context.getResources().getDrawable(R.drawable.sd_card_storage);
                    	} else {
                    		mountPoint.description = context.getString(R.string.phone_storage);
    	                    mountPoint.storageId = FileManagerConfig.getPhoneStorageName();
    	                    mountPoint.icon = context.getResources().getDrawable(R.drawable.phone_storage);
                    	}
                	}
                    
                    AppLog.info(TAG, "MountPointManager mountPoint:" + mountPoint.path);
                    mountPoint.size = 0;
                    newMountPoints.add(mountPoint);
                }
            }
            mountPoints.clear();
            mountPoints.addAll(newMountPoints);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // OTG entries are appended after the main list, so first-match prefix searches prefer the
        // volumes found above.
        if (Build.VERSION.SDK_INT >= 23) {
        	if (FileManagerConfig.isUsbOtgShown()) {
        	    initVolumeSdk23();
        	}
        } 

        long end = System.currentTimeMillis();
        AppLog.info(TAG, "MountPointManager.init dur:" + (end - start));
    }

    /**
     * Example: state "mounted" equals Environment.MEDIA_MOUNTED and gives true; "mounted_ro",
     * "removed" or a null state give false.
     */
    protected boolean isMounted(String path) {
        if(TextUtils.isEmpty(path)) {
    		return false;
    	}
    	
    	String state = getVolumeState(path);
        AppLog.debug(TAG, "isMounted, mountPoint = " + path + ", state = " + state);
        boolean ret = Environment.MEDIA_MOUNTED.equals(state);
        return ret;
    }
    
    private UsbOtgManager otgHelper;
    public UsbOtgManager getOtgHelper() {
    	return otgHelper;
    }

	/**
	 * Returns the first listed mount path that is a plain string prefix of path, or an empty
	 * string when none matches; path must be non-null.
	 */
	public String getRealMountPointPath(String path) {
		AppLog.debug(TAG, "getRealMountPointPath ,path =" +  path);
		String tmp = "";
		for (MountPoint info : mountPoints) {
			if (path.startsWith(info.path)) {
				tmp = info.path;
				AppLog.debug(TAG, "getRealMountPointPath = " +  tmp);
				return tmp;
			}
		}
		
		AppLog.debug(TAG, "getRealMountPointPath = \"\" ");
		return tmp;
	}

	/**
	 * Exact match only, so a path below a non-external mount point gives false.
	 */
	public boolean isInternalMountPath(String path) {
		AppLog.debug(TAG, "isInternalMountPath ,path =" +  path);
		boolean result = false;
		if (path != null) {
			for (MountPoint info : mountPoints) {
				if (!info.external && info.path.equals(path)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Each mounted entry becomes a StorageItem with its total size and its free and total space.
	 * An entry whose space info is null is left out. internal is set true for every item,
	 * including SD card and USB, while external carries the entry's own flag.
	 */
	public synchronized List<StorageItem> getStorageItems() {
	    // 有挂载点路径已不存在时重新初始化
	    if (Build.VERSION.SDK_INT >= 23) {
	    	boolean ifNeedInit = false;
	    	for (MountPoint info : mountPoints) {
	    		final File file = new File(info.path);
	    		if(!file.exists()) {
	    			ifNeedInit = true;
	    			break;
	    		}
	    	}
	    	if(ifNeedInit) {
	    		init(context);
	    	}
	    }
	    
		// The capacity of 3 is only a sizing hint; more volumes still fit.
		List<StorageItem> storages = new ArrayList<StorageItem>(3);
		for (MountPoint info : mountPoints) {
			if (info.mounted) {
				StorageItem storage = new StorageItem();
				storage.totalSize = FileUtils.getTotalSize(info.path);
                storage.filePath = info.path;
                storage.mounted = true;
                storage.hidden = false;
                storage.readOnly = false;
                storage.internal = true;
                storage.storageName = info.description;
                storage.icon = info.icon;
                storage.external = info.external;
                storage.storageId = info.storageId;
                storage.isDir = true;
                SpaceInfo space = FileUtils.getSpaceInfo(info.path);
                if (space != null) {
                    storage.freeSpace = space.freeSpace;
                    storage.totalSpace = space.totalSpace;
                    storages.add(storage);
                }
			}
		}

		return storages;
	}

	/**
	 * Exact match against external entries, USB included.
	 */
	public boolean isExternalMountPath(String path) {
		AppLog.debug(TAG, "isExternalMountPath ,path =" +  path);
		boolean result = false;
		if (path != null) {
			for (MountPoint info : mountPoints) {
				if (info.external && info.path.equals(path)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Gives the same items as getStorageItems minus the USB OTG entry, which is found by its
	 * storage id. It neither re-initializes nor takes the lock.
	 */
	public List<StorageItem> getMountedStorageItems() {
		List<StorageItem> storages = new ArrayList<StorageItem>(3);
		for (MountPoint info : mountPoints) {
			if (info.mounted) {
			    if (!FileManagerConfig.getUsbStorageName().equals(info.storageId)) {
    				StorageItem storage = new StorageItem();
    				storage.totalSize = FileUtils.getTotalSize(info.path);
    				storage.filePath = info.path;
                    storage.mounted = true;
                    storage.hidden = false;
                    storage.readOnly = false;
                    storage.internal = true;
                    storage.storageName = info.description;
                    storage.icon = info.icon;
                    storage.external = info.external;
                    storage.storageId = info.storageId;
                    storage.isDir = true;
                    SpaceInfo space = FileUtils.getSpaceInfo(info.path);
                    if (space != null) {
                        storage.freeSpace = space.freeSpace;
                        storage.totalSpace = space.totalSpace;
                        storages.add(storage);
                    }
			    }
			}
		}

		return storages;
	}

	/**
	 * Prefix match against every external entry, so paths on SD card or USB storage both count.
	 */
	public boolean isUnderExternalMount(String path) {
		AppLog.debug(TAG, "isExternalMountPath ,path =" + path);
		boolean result = false;
		if (path != null) {
			for (MountPoint info : mountPoints) {
				if (info.external && path.startsWith(info.path)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Appending / to both sides keeps /storage/a from matching /storage/ab. Example: for mount
	 * /storage/emulated/0 with description D, path /storage/emulated/0/DCIM/a.jpg gives
	 * D/DCIM/a.jpg, while the mount path itself gives just D. With no match the path comes back
	 * unchanged.
	 */
	public String getDescriptionPath(String path) {
		AppLog.debug(TAG, "getDescriptionPath ,path =" +  path);
		String tmp = path;
		if (mountPoints != null) {
			for (MountPoint info : mountPoints) {
				if ((path + "/").startsWith(info.path + "/")) {
					if (path.length() > info.path.length() + 1) {
						tmp = info.description + "/" + path.substring(info.path.length() + 1);
					} else {
						tmp = info.description;
					}
					break;
				}
			}
		}
		return tmp;
	}

	/**
	 * Every entry added by init or initVolumeSdk23 is marked mounted, so this lists all known
	 * mount paths in list order.
	 */
	public List<String> getMountedPaths() {
		List<String> paths = new ArrayList<String>(3);
		for (MountPoint info : mountPoints) {
			if (info.mounted) {
				paths.add(info.path);
			}
		}

		return paths;
	}

	public int getMountCount() {
		int count = 0;
		for (MountPoint info : mountPoints) {
			if (info.mounted) {
				count++;
			}
		}

		AppLog.debug(TAG, "getMountCount,count = " + count);
		return count;
	}
	
	/**
	 * path must not be null whenever a USB drive is mounted.
	 */
	public boolean isUnderUsbOtgPath(String path) {
	    // Gives false when no USB OTG entry is listed; otherwise it makes a plain prefix test.
	    String usbOtgPath = getUsbOtgPath();
	    return usbOtgPath != null ? path.startsWith(usbOtgPath) : false;
	}
	
    /**
     * First non-external entry in list order, or null when there is none.
     */
    public  String getInternalPath() {
        for (MountPoint info : mountPoints) {
            if (!info.external) {
                return  info.path;
            }
        }
        
        return null;
    }
    
    /**
     * Exact path match only, so a subdirectory path gives null.
     */
    public String getStorageIdForPath(String path) {
    	for (MountPoint info : mountPoints) {
			if (info.mounted && info.path.equals(path)) {
				return info.storageId;
			}
		}
    	
    	return null;
    }
    
    /**
     * First external entry whose storage id is not the USB one, i.e. the SD card; null if none.
     */
    public String getExternalPath() {
        for (MountPoint info : mountPoints) {
            if (info.external && !FileManagerConfig.getUsbStorageName().equals(info.storageId)) {
                return  info.path;
            }
        }
        
        return null;
    }
    
    /**
     * Example: with storage id X at /storage/ABCD-1234, /X/Music becomes /storage/ABCD-1234/Music.
     * / is returned as is, and a path matching no storage id gives null. The test is a plain
     * prefix, so the first listed id that starts the path wins.
     */
    public String toRealPath(String virtualPath) {
		if (!"/".equals(virtualPath)) {
			for (MountPoint info : mountPoints) {
				String spTag = "/" + info.storageId;
				if (info.mounted && virtualPath.startsWith(spTag)) {
					virtualPath = info.path + virtualPath.substring(spTag.length());
					return virtualPath;
				}
			}

			virtualPath = null;
		}

		return virtualPath;
	}
    
    /**
     * Found by the USB storage id, which both init and initVolumeSdk23 assign to USB entries.
     */
    public String getUsbOtgPath() {
        for (MountPoint info : mountPoints) {
            if (info.external && FileManagerConfig.getUsbStorageName().equals(info.storageId)) {
                return  info.path;
            }
        }
        
        return null;
    }
    
    /**
     * Inverse of toRealPath: for example, /storage/emulated/0/DCIM with storage id P becomes
     * /P/DCIM. / stays /, and a path under no mount point gives null.
     */
    public String toVirtualPath(String realPath) {
		if (!"/".equals(realPath)) {
			for (MountPoint info : mountPoints) {
				if (info.mounted && realPath.startsWith(info.path)) {
					realPath = "/" + info.storageId + realPath.substring(info.path.length());
					return realPath;
				}
			}

			realPath = null;
		}

		return realPath;
	}
}
