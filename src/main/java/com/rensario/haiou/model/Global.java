package com.rensario.haiou.model;

/**
 * 全局属性类，主要记录static属性
 * 
 */
public class Global {
	public static Boolean isMember = false;// 是否为会员
	public static String userName = "";// 用户名即手机号默认为空
	public static String imei = "";// IMEI码
	public static String mac = "";// mac地址
	public static String ip = "";// 客户端ip
	public static String server = "http://203.0.113.10:8080";// 服务器地址
	/**
	 * 按音乐分类查询的消息值
	 */
	public static final int MUSIC_CHART_GET = 101; // 按排行榜查询
	public static final int MUSIC_ALBUM_GET = 102; // 按专辑查询
	public static final int MUSIC_KEY_GET = 103; // 按关键字查询
	public static final int MUSIC_TAG_GET = 104; // 按标签查询

	/**
	 * 按钮点击的消息值
	 */
	public static final int BTN_LISTEN_MSG = 111; // 开始听音乐
	public static final int BTN_SHARE_MSG = 113; // 分享音乐
	public static final int BTN_UPDATE_MSG = 112; // 更新歌曲
	public static final int BTN_BUY_MSG = 114; // 购买歌曲信息
	public static final int BTN_DOWN_MSG = 115; // 下载歌曲
	public static final int BTN_LISTEN_DOWNED = 116;// 听本地音乐
}
