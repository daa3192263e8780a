/*
 * Reads audio metadata from the external MediaStore through the content resolver and turns it into
 * counts or lists of string maps for the screens. getMusicList turns a MusicType code and a key
 * into a filtered song query. getMusicCount, getFolderList and getMusicList check each path with
 * fileIsExists, so rows whose files are gone are left out. A null cursor gives zero or an empty
 * list, and each method closes its cursor before returning normally.
 */
package com.rensario.haiou.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rensario.haiou.model.MusicType;
import com.rensario.haiou.tool.ToolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicUtil {
	/**
	 * getAlbumList reads only these four columns.
	 */
	private static String[] projAlbum = new String[] {
		MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART
	};
	private static String[] projArtist = new String[] {
		MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS
	};
	private static String[] projFolder = new String[] {
		MediaStore.Audio.Media.DATA
	};

	/**
	 * Counts album rows; the sort order given does not change the count.
	 */
	public static int getAlbumCount(Context context) {
		int count = 0;
		Cursor albumCursor = context.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
		count = albumCursor == null ? 0 : albumCursor.getCount();
		if (albumCursor != null)
			albumCursor.close();
		return count;
	}

	public static int getArtistCount(Context context) {
		int count = 0;
		Cursor artistCursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null,
				"number_of_tracks desc");
		count = artistCursor == null ? 0 : artistCursor.getCount();
		if (artistCursor != null)
			artistCursor.close();
		return count;
	}

	/**
	 * 得到存在的音乐文件个数
	 * 
	 * @param context
	 * @return
	 */
	public static int getMusicCount(Context context) {
		int count = 0;
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
		if (cursor != null) {
			// Walks every row instead of using getCount so that entries with missing files are
			// skipped; 10 rows with 2 deleted files return 8.
			while (cursor.moveToNext()) {
				String filePath = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				if (fileIsExists(filePath)) {
					count++;
				}
			}
			cursor.close();
		}
		return count;
	}

	public static List<Map<String, String>> getAlbumList(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projAlbum, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
		if (cursor != null)
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
				int count = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				String albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));

				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(id));
				map.put("count", String.valueOf(count));
				map.put("name", name);
				map.put("albumArt", albumArt);

				list.add(map);
			}
		if (cursor != null)
			cursor.close();
		return list;
	}

	public static List<Map<String, String>> getArtistList(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projArtist, null, null,
				"number_of_tracks desc");
		if (cursor != null)
			while (cursor.moveToNext()) {
				int count = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
				// The store's placeholder artist gets a readable label; ArtistActivity maps this
				// label back before querying by artist.
				if (name.equals("<unknown>")) {
					name = "未知艺术家";
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("count", String.valueOf(count));
				map.put("name", name);

				list.add(map);
			}
		if (cursor != null)
			cursor.close();
		return list;
	}

	public static List<Map<String, String>> getFolderList(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projFolder,
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
		if (cursor != null)
			while (cursor.moveToNext()) {
				String filePath = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				if (fileIsExists(filePath)) {	//媒体库的音乐路径是否有效
					// Drops the file name and keeps its folder: /sdcard/Music/a.mp3 gives path
					// /sdcard/Music and name Music.
					filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
					String name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);

					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("path", filePath);

					// HashMap equality compares contents, so a folder already listed by an earlier
					// song is not added twice; each check scans the whole list.
					if (list.indexOf(map) < 0)
						list.add(map);
				}
			}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * 按文件夹，专辑，音乐家名，获取音乐列表；
	 * 
	 * @param context
	 * @param musicType
	 *            0：所有音乐；1：按专辑；2：按艺术家；3：按文件夹；
	 * @param musicKey
	 *            按musicType的值含义不同：专辑ID、艺术家名称或文件夹
	 * @return
	 */
	public static List<Map<String, String>> getMusicList(Context context, int musicType, String musicKey) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String where = MediaStore.Audio.Media.IS_MUSIC + "!=0";
		String[] whereArgs = null;
		// Starts from the music-only filter and appends a condition for the chosen type; a code
		// not listed here adds nothing and behaves like Music.
		switch (musicType) {
			case MusicType.Music: // 所有音乐，不使用musicKey
				break;
			case MusicType.Album: // 按专辑，musicKey代表专辑ID
				where += " and album_id=?";
				whereArgs = new String[] { String.valueOf(musicKey) };
				break;
			case MusicType.Artist: // 按艺术家；musicKey为分类艺术家名称
				where += " and artist=?";
				whereArgs = new String[] { String.valueOf(musicKey) };
				break;
			case MusicType.Folder: // 按文件夹；musicKey为文件夹，只取其中的文件，不含子文件夹
				where += " and " + MediaStore.Audio.Media.DATA + " like ? and " + MediaStore.Audio.Media.DATA + " not like ?";
				// The first pattern matches files under the folder and the second excludes deeper
				// paths. With key /sdcard/Music, /sdcard/Music/a.mp3 is kept and
				// /sdcard/Music/sub/b.mp3 matches both patterns and is excluded.
				whereArgs = new String[] { musicKey + File.separator + "%", musicKey + File.separator + "%" + File.separator + "%" };
				break;
		}

		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, whereArgs,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				String singer = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String filePath = cursor
						.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				int duration_temp = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				String duration = ToolHelper.getDuration(duration_temp); // 时间显示格式化
				// Only songs whose file exists are returned, so the list can be shorter than the
				// cursor.
				if (fileIsExists(filePath)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("singer", singer);
					map.put("path", filePath);
					map.put("duration", duration);
					list.add(map);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			// new File(null) throws NullPointerException, which the catch turns into false, so a
			// null path counts as missing.
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
