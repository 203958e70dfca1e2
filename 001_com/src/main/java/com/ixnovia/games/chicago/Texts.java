/*
 * Labels looked up by key in the "key: value" lines of /data.sc.
 */
package com.ixnovia.games.chicago;

import java.io.IOException;
import java.io.InputStream;

public final class Texts {
    public static String get(String key) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream is = Texts.class.getResourceAsStream("/data.sc");
            byte[] buffer = new byte[1024];
            for (int n; (n = is.read(buffer)) > 0;) {
                text.append(new String(buffer, 0, n, "UTF-8"));
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String lines = "\n" + text.toString() + "\n";
        int start = lines.indexOf("\n" + key + ": ");
        if (start < 0) {
            return "-" + key;
        }
        start += key.length() + 3;
        String value = lines.substring(start, lines.indexOf('\n', start));
        return value.endsWith("\r") ? value.substring(0, value.length() - 1) : value;
    }
}
