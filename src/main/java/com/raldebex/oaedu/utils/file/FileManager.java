/*
 * Builds the folder path for saved images by appending a fixed download subfolder to CommonUtil's
 * root file path.
 */
package com.raldebex.oaedu.utils.file;

public class FileManager {
	
	
	public static String getSaveImagePath(){
		/**
		 * 此处设置了保存图片的路径。
		 */
		String saveImagePath="";
		// Both branches yield the same path, so the result does not depend on this check.
		if (CommonUtil.hasSDCard()) {
			saveImagePath = CommonUtil.getRootFilePath() + "oaedu_raldebex/download/";
		} else {
			saveImagePath = CommonUtil.getRootFilePath() + "oaedu_raldebex/download/";
		}
		return saveImagePath;
	}

}
