/*
 * Wraps a File with a display name, MIME type, timestamp and size so it can be listed, and answers
 * type and formatting questions about it. fromFile builds an item straight from the file on disk.
 * The is* checks test the MIME type prefix, and isApk also accepts a name ending in .apk.
 * formatSize and formatUploadDate turn the stored numbers into short display strings.
 */
package com.mivitix.appstore.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 远程文件展示模型。
 */
public class RemoteFileItem {
    public final File file;
    public final String displayName;
    public final String mimeType;
    public final long uploadTime;
    public final long sizeBytes;

    /**
     * Formats to day precision in the default locale read when the class loads; one instance
     * serves every item.
     */
    private static final SimpleDateFormat DATE_FMT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public RemoteFileItem(File file, String displayName, String mimeType,
                          long uploadTime, long sizeBytes) {
        this.file = file;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.uploadTime = uploadTime;
        this.sizeBytes = sizeBytes;
    }

    public static RemoteFileItem fromFile(File f, String mime) {
        // lastModified returns 0 when the time is unknown or the file is missing, so the current
        // time is used instead.
        return new RemoteFileItem(
                f, f.getName(), mime,
                f.lastModified() > 0 ? f.lastModified() : System.currentTimeMillis(),
                f.length()
        );
    }

    public boolean isApk() {
        // The name check wins even when the MIME type is null or says something else.
        if (displayName.toLowerCase(Locale.US).endsWith(".apk")) return true;
        return mimeType != null && "application/vnd.android.package-archive".equalsIgnoreCase(mimeType);
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isAudio() {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public String formatSize() {
        return formatFileSize(sizeBytes);
    }

    public String formatUploadDate() {
        return DATE_FMT.format(new Date(uploadTime));
    }

    /**
     * Steps by 1024, so 1023 gives 1023B and 1536 gives 1.50KB, with the decimal mark of the
     * default locale. Sizes beyond 1024 GB stay in GB.
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        double kb = bytes / 1024.0;
        if (kb < 1024) return String.format(Locale.getDefault(), "%.2fKB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024) return String.format(Locale.getDefault(), "%.2fMB", mb);
        double gb = mb / 1024.0;
        return String.format(Locale.getDefault(), "%.2fGB", gb);
    }
}
