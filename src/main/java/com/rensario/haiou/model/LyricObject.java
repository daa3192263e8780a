package com.rensario.haiou.model;

/**
 * 歌词类
 * 
 */
public class LyricObject {
	public int timeline;
	public int begintime;// 歌词开始时间的全局时间
	public int endtime;// 歌词结束时间的全局时间
	public String lrc;// 歌词text内容
}
