/*
 * Binds a list of song maps to list rows, reusing row views through a holder and, when enabled,
 * loading a singer picture for each row through ImageLoader. Each row reads the keys singerPicDir,
 * singerName and songName from its map. toggleMore rewrites the ismore flag in those same maps so
 * that only the clicked row can stay marked, then asks the list to redraw.
 */
package com.rensario.haiou.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.haiou.R;
import com.rensario.haiou.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 音乐列表自定义Adapter类
 * 
 */
public class MusicAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so toggleMore edits the caller's maps and getCount follows the caller's
	 * list size at each call.
	 */
	private List<Map<String, String>> maps;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction, so every row either loads a picture or hides the image view.
	 */
	private boolean loadimg = false;// 是否加载图片

	private ImageLoader mImageLoader;
	private Context mContext;

	public MusicAdapter(List<Map<String, String>> music, Context context, boolean loadImage) {
		maps = music;
		inflater = LayoutInflater.from(context);
		loadimg = loadImage;
		mContext = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row exists, so the layout is inflated and its views
		// are looked up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_song_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.singer_pic);
			viewHolder.singer_name = (TextView) convertView.findViewById(R.id.singer_name);
			viewHolder.song_name = (TextView) convertView.findViewById(R.id.music_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set back to the placeholder first, so a recycled row does not keep the previous row's
		// picture.
		viewHolder.iv.setImageResource(R.drawable.background);
		if (loadimg) {
			// 载入歌手图片
			mImageLoader.DisplayImage(maps.get(position).get("singerPicDir"), viewHolder.iv, false);
		} else {
			// 隐藏歌手图片
			viewHolder.iv.setVisibility(View.GONE);
		}
		viewHolder.iv.setOnClickListener(new View.OnClickListener() {// 点击图片效果
					@Override
					public void onClick(View arg0) {

					}
				});
		String singername = maps.get(position).get("singerName");
		// A missing or empty singer name falls back to a fixed label instead of leaving the field
		// blank.
		if (singername == null || singername.equals(""))// 如果歌手名称为空
			singername = "未知歌手";
		viewHolder.singer_name.setText(singername);
		viewHolder.song_name.setText(maps.get(position).get("songName"));
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView singer_name;
		TextView song_name;
	}

	/**
	 * 列表更新当前界面
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * 点击后让列表更多按键显示或消失
	 * 
	 * @param index
	 */
	public void toggleMore(int index) {
		// The clicked item's map must hold a non-null ismore value. Tapping a marked row clears
		// it; otherwise the loop marks only that row. For example, flags 0,1,0 with index 2 become
		// 0,0,1.
		if (maps.get(index).get("ismore").equals("1")) {// 如果点击的按钮是显示状态，则隐藏
			maps.get(index).put("ismore", "0");
		} else {
			int len = maps.size();
			for (int i = 0; i < len; i++) {
				if (i == index) {
					maps.get(i).put("ismore", "1");
				} else {
					maps.get(i).put("ismore", "0");
				}
			}
		}
		notifyDataSetChanged();
	}
}
