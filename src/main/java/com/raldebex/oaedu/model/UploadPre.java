/*
 * String prefixes that tell licence uploads apart from logo uploads.
 */
package com.raldebex.oaedu.model;

public class UploadPre {
	public static final String LICENCE = "businessLicence_";// 营业执照
	public static final String LOGO = "businessLogo_";// 公司标志

}
