package helpClass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** Opens a downloaded file in whatever app views its type. */
public class FileOpen {

    /**
     * Starts ACTION_VIEW for the file, typed by the MIME type of its extension (the wildcard type when
     * the extension is unknown or missing). Callers pass the application context, so the activity
     * starts in a new task. ActivityNotFoundException (no viewer) is left to the caller.
     */
    public static void openFile(Context context, File url) throws IOException {
        Uri uri = Uri.fromFile(url);

        String mimeType = null;
        String fileName = url.getName();
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
