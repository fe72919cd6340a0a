package ftp.server;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the FTP server library's list of file-name charsets offered to the user (not
 * served).
 */
public class CharsetList {
    public static ArrayList<String> getCharsets() {
        return new ArrayList<String>(Arrays.asList("UTF-8", "GBK", "BIG5", "ISO-8859-1"));
    }
}
