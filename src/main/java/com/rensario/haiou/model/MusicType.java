/*
 * Integer codes for getMusicList's musicType, each choosing a filter.
 */
package com.rensario.haiou.model;

public class MusicType {
	public static final int Music = 0; //所有音乐
	public static final int Album = 1;  //按专辑分类的音乐
	public static final int Artist = 2; //按艺术家分类的音乐
	public static final int Folder = 3; //文件夹
}
