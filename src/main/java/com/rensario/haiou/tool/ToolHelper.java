/*
 * Formats milliseconds as zero-padded minutes:seconds and drops any leftover milliseconds, so
 * 341500 becomes 341 s and prints as 05:41.
 */
package com.rensario.haiou.tool;

/**
 * 工具类
 * 
 */
public class ToolHelper {
	/**
	 * 毫秒转为“分:秒”，如 03:25
	 * 
	 * @param duration
	 * @return
	 */
	public static String getDuration(int duration) {
		int second = duration / 1000;
		return String.format("%02d:%02d", second / 60, second % 60);
	}
}
