/*
 * Loads extension-to-MIME mappings from a system XML file into static tables, once, when the class
 * initializes. parse walks the XML, building one ExtensionEntry per extension element and adding
 * it to the entry list and to both lookup maps; load opens the file only if it exists. getMimeType
 * looks up the lowercased extension, and getFileTypeByMime classifies a MIME type by its prefix.
 */
package com.bravimex.filemanager;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtensionConfig {
    private static HashMap<String, String> extensionToMime = new HashMap<String, String>();
    private static HashMap<String, String> mimeToExtension = new HashMap<String, String>();
    /**
     * Shared across parse calls: each call appends to this list and both maps, and returns this
     * same list.
     */
    private static final ArrayList<ExtensionEntry> entries = new ArrayList<ExtensionEntry>();

    static {
        load();
    }

    public static String getMimeType(String extension) {
        // Keys are stored lowercased, so the query is lowercased too; an unknown extension returns
        // null, and a null one throws NullPointerException.
        return extensionToMime.get(extension.toLowerCase());
    }

    public static ArrayList<ExtensionEntry> parse(InputStream is)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        int evtType = parser.getEventType();
        ExtensionEntry extensionEntry = null;
        String name = null;
        while (evtType != XmlPullParser.END_DOCUMENT) {
            switch (evtType) {
                case XmlPullParser.START_TAG:
                    if ("extension".equals(parser.getName())) {
                        // Takes the first attribute as the extension, whatever that attribute is
                        // named.
                        name = parser.getAttributeValue(0);
                        extensionEntry = new ExtensionEntry();
                        extensionEntry.setExtension(name.toLowerCase());
                    } else if ("mimeType".equals(parser.getName())) {
                        String mime = parser.nextText();
                        // A mimeType element outside an extension element is skipped.
                        if (extensionEntry != null) {
                            extensionEntry.setMimeType(mime.toLowerCase());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("extension".equals(parser.getName())) {
                        if (extensionEntry != null) {
                            entries.add(extensionEntry);
                            // A repeated extension or MIME type overwrites the earlier mapping
                            // while the list keeps both entries; an extension with no mimeType
                            // maps to null.
                            extensionToMime.put(extensionEntry.getExtension(),
                                    extensionEntry.getMimeType());
                            mimeToExtension.put(extensionEntry.getMimeType(),
                                    extensionEntry.getExtension());
                            extensionEntry = null;
                        }
                    }
                    break;
                default:
                    break;
            }

            evtType = parser.next();

        }
        return entries;
    }

    public static void load() {
        FileInputStream fis = null;
        try {
            // If the file is absent the tables stay empty and getMimeType returns null for every
            // extension.
            File fileCustomExtension = new File("/system/etc/FileCustomExtension.xml");
            if (fileCustomExtension.exists()) {
                fis = new FileInputStream(fileCustomExtension);
                parse(fis);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Maps a MIME type to a numeric file type; 0 when it is not audio, video or image.
    public static int getFileTypeByMime(String mime) {
        if (TextUtils.isEmpty(mime)) {
            return 0;
        }
        // For example "video/mp4" returns 29 and "text/plain" returns 0.
        if (mime.startsWith("audio/")) {
            return 1;
        }else if (mime.startsWith("video/")) {
            return 29;
        }else if (mime.startsWith("image/")) {
            return 41;
        }
        return 0;
    }

}
