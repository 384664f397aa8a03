/*
 * Implements a ContentProvider under the MediaStore authority, backed by an in-memory SQLite
 * database with an images table and a video table that share one column list. install registers
 * the provider and returns the instance; add fills a row and inserts it. query, openFile, insert
 * and delete choose the table from the uri, and query, openFile and delete find an item's row by
 * the id at the end of its uri.
 */
package app.mediaselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/** The "media" provider for tests: images and videos in two SQLite tables, as MediaStore names them. */
public class TestMediaStore extends ContentProvider {
    /**
     * In both tables, _id INTEGER PRIMARY KEY lets SQLite assign ids on insert, so item uris in
     * each table end in 1, 2 and so on.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, bucket_id INTEGER, "
            + "bucket_display_name TEXT, orientation INTEGER, mime_type TEXT, date_modified INTEGER, "
            + "relative_path TEXT, duration INTEGER, _data TEXT)";
    private SQLiteDatabase db;

    /** Registers the provider; the returned one takes rows through add. */
    public static TestMediaStore install() {
        // setupContentProvider creates the provider, runs onCreate and registers it under the
        // authority.
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    public Uri add(boolean video, String mime, long bucket, String folder, long date) {
        // _data is left null, so only rows given a file can be opened.
        return add(video, mime, bucket, folder, date, null);
    }

    /** A row whose content is the given file. */
    public Uri add(boolean video, String mime, long bucket, String folder, long date, String file) {
        ContentValues v = new ContentValues();
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", folder);
        v.put("mime_type", mime);
        v.put("date_modified", date);
        // For example, folder Camera gives DCIM/Camera/.
        v.put("relative_path", "DCIM/" + folder + "/");
        // Videos get a duration of 3000; images store null.
        v.put("duration", video ? 3000 : null);
        v.put("_data", file);
        // insert returns the table's content uri with the new row id appended.
        return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static String table(Uri uri) {
        // A uri with a "video" path segment, such as the video content uri, maps to the video
        // table; any other uri maps to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // An item's uri ends in its id.
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = "_id = ?";
            args = new String[] {uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks up _data for the row whose id is the uri's last segment. stringForQuery throws
        // SQLiteDoneException when no row matches.
        String file = DatabaseUtils.stringForQuery(db, "SELECT _data FROM " + table(uri) + " WHERE _id = ?",
                new String[] {uri.getLastPathSegment()});
        return ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        // Deletes only the row named by the uri's trailing id; the selection and args are not
        // used.
        return db.delete(table(uri), "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override public String getType(Uri uri) {
        return null;
    }
}
