/*
 * Returns the folder for saved files from CommonUtil.getRootFilePath.
 */
package com.rensario.haiou.util;

/**
 * 主要功能：文件操作类
 * 
 */
public class FileManager {
    // 得到保存文件夹路径方法
    public static String getSaveFilePath() {
	return CommonUtil.getRootFilePath();
    }
}
