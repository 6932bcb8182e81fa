// Stand-in for the device's media store (Android's MediaStore provider, which Robolectric lacks).
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.io.File;
import java.util.Locale;

/**
 * Serves the images, videos and audio found under external storage, scanned anew for every query. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT, "
			+ "bucket_display_name TEXT, date_added INTEGER, title TEXT, artist TEXT, duration INTEGER, resolution TEXT, "
			+ "is_music INTEGER";
	private static final String[] KINDS = { "images", "video", "audio" };

	@Override
	public boolean onCreate() {
		return true;
	}

	/** content://media/external/{images|video|audio}/media: the files of that kind, as Android's media store has them. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
		if (!java.util.Arrays.asList(KINDS).contains(kind)) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			for (String table : KINDS) {
				db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
			}
			// Unlike Android's media store, which the media scanner fills over time, this stub
			// builds a new in-memory database from a full scan of external storage on every query.
			scan(db, Environment.getExternalStorageDirectory());
			Cursor rows = db.query(kind, projection, selection, selectionArgs, null, null, sortOrder);
			MatrixCursor result = new MatrixCursor(rows.getColumnNames());
			while (rows.moveToNext()) {
				Object[] row = new Object[rows.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
				}
				result.addRow(row);
			}
			rows.close();
			return result;
		} finally {
			db.close();
		}
	}

	private void scan(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(db, file);
				continue;
			}
			String name = file.getName().toLowerCase(Locale.ROOT);
			String ext = name.substring(name.lastIndexOf('.') + 1);
			String mime = mimeType(ext);
			if (mime == null) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put("_data", file.getAbsolutePath());
			row.put("_size", file.length());
			row.put("mime_type", mime);
			row.put("bucket_display_name", dir.getName());
			row.put("date_added", file.lastModified() / 1000);
			row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
			row.put("artist", "<unknown>");
			row.put("is_music", mime.startsWith("audio/") ? 1 : 0);
			if (!mime.startsWith("image/")) {
				// Only MP4 headers give a duration here, so MP3 and AAC files get none, whereas
				// Android's media store reports a duration for them too.
				readMp4(file, row);
			}
			db.insert(mime.startsWith("image/") ? "images" : mime.startsWith("video/") ? "video" : "audio", null, row);
		}
	}

	private static String mimeType(String ext) {
		switch (ext) {
		case "jpg": case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "m4a": return "audio/mp4";
		case "mp3": return "audio/mpeg";
		case "aac": return "audio/aac";
		default: return null;
		}
	}

	/** Duration (ms) and, for video, resolution ("WxH") from the MP4 headers; left out when the file has none. */
	private static void readMp4(File file, ContentValues row) {
		try {
			IsoFile iso = new IsoFile(file.getPath());
			try {
				MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
				row.put("duration", header.getDuration() * 1000 / header.getTimescale());
				for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
					TrackHeaderBox th = track.getTrackHeaderBox();
					if (th.getWidth() > 0 && th.getHeight() > 0) {
						row.put("resolution", (int) th.getWidth() + "x" + (int) th.getHeight());
					}
				}
			} finally {
				iso.close();
			}
		} catch (Exception e) {
			// not an MP4 the parser reads: no duration
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This always gives null and stores nothing, unlike Android's media store, which adds the
		// row and returns the new row's URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
