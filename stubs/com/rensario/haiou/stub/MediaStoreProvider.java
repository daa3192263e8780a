/*
 * Audio rows live in an in-memory SQLite table, with album and artist views grouped from them;
 * scan inserts through the resolver, and query picks the table from the third path segment.
 */
package com.rensario.haiou.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

/**
 * 替身（stand-in）：设备的媒体库。Robolectric 没有 MediaStore 的 provider，
 * 这里用 SQLite 在 authority "media" 下提供 external 与 internal 两个卷的音频表（行与 行/id）、
 * 专辑和艺术家，列名与 MediaStore 相同；专辑和艺术家由音频行统计。
 * 测试和启动器用 Robolectric.setupContentProvider(MediaStoreProvider.class, "media") 注册它，
 * 再像设备的扫描器一样用 scan 把已存在的文件登记进来。
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table media (_id integer primary key autoincrement, _data text unique, _display_name text,"
				+ " title text, artist text, album text, album_id integer, duration integer, is_music integer,"
				+ " is_ringtone integer, is_notification integer, is_alarm integer, mime_type text)");
		db.execSQL("create view albums as select album_id as _id, album, album as album_key, null as album_art,"
				+ " count(*) as numsongs from media group by album_id");
		db.execSQL("create view artists as select min(_id) as _id, artist, count(*) as number_of_tracks"
				+ " from media group by artist");
		return true;
	}

	/**
	 * 像设备的扫描器一样登记一首已存在的歌曲文件
	 */
	public static Uri scan(Context context, File file, String artist, String album, long albumId, int duration) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Audio.Media.TITLE, file.getName());
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * content://media/卷/audio/表[/id]，表为 media、albums 或 artists
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(2);
		if (!table.equals("media") && !table.equals("albums") && !table.equals("artists"))
			throw new IllegalArgumentException("不支持的 uri：" + uri);
		if (path.size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { path.get(3) });
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * 加入一行；同一文件（_data）已有行时和设备一样失败，返回 null
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Every insert goes into the single media table whatever its uri, so internal and external
		// share rows, unlike MediaStore, which keeps each volume separate.
		long id = db.insert("media", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return DatabaseUtils.stringForQuery(db, "select mime_type from media where _id=?",
				new String[] { uri.getLastPathSegment() });
	}

	/**
	 * 更新音频行：content://media/卷/audio/media[/id]
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		return db.update("media", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// MediaStore deletes the matching rows, whereas here delete always throws.
		throw new UnsupportedOperationException("替身不支持 delete");
	}
}
