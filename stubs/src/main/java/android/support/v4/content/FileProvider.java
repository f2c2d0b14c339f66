/*
 * Stand-in for the support library's FileProvider (android.support.v4.content), which no registry
 * serves for the JVM. It names a file by a content URI under the given authority.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike the support library, which maps the file through its configured paths and throws
        // for a file outside them, this stub uses only the file name.
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }
}
