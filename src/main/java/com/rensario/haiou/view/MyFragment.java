/*
 * Builds the my-music menu page, where each of four labels starts its own screen. Only the music
 * entry passes extras, type MusicType.Music and an empty key, which make MyDownloadActivity keep
 * every music row; the artist, album and folder screens are started with no extras.
 */
package com.rensario.haiou.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.haiou.R;
import com.rensario.haiou.model.MusicType;

/**
 * 我的音乐碎片
 *
 */
public class MyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my, container, false);
		// 跳转我的音乐
		TextView tvMyMusic = (TextView) view.findViewById(R.id.tvMyMusic);
		tvMyMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), MyDownloadActivity.class);
				// With MusicType.Music the scan applies no album, artist or folder filter, so the
				// empty key is never compared.
				intent.putExtra("music_type", MusicType.Music);
				intent.putExtra("music_key", "");
				MyFragment.this.startActivity(intent);
			}
		});

		// 跳转我的歌手
		TextView tvMySinger= (TextView) view.findViewById(R.id.tvMySinger);
		tvMySinger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ArtistActivity.class);
				MyFragment.this.startActivity(intent);
			}
		});

		// 跳转我的专辑
		TextView tvMyAlbum= (TextView) view.findViewById(R.id.tvMyAlbum);
		tvMyAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), AlbumActivity.class);
				MyFragment.this.startActivity(intent);
			}
		});

		// 跳转我的目录
		TextView tvMyFolder= (TextView) view.findViewById(R.id.tvMyFolder);
		tvMyFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), FolderActivity.class);
				MyFragment.this.startActivity(intent);
			}
		});

		return view;
	}
}
