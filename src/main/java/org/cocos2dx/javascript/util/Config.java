/*
 * Groups the identifiers each third-party SDK needs as string constants in nested classes, read as
 * Config.wx.APP_ID and so on; WXFactory uses the wx APP_ID for registration and token refresh.
 */
package org.cocos2dx.javascript.util;

public class Config {
	public class quicksdk {
		public static final String ProductKey = "YOUR_QUICKSDK_PRODUCT_KEY";
		public static final String ProductCode ="YOUR_QUICKSDK_PRODUCT_CODE";
	}
	
	public class wx{
		public static final String APP_ID		= "YOUR_WX_APP_ID";
		public static final String APP_Secret   = "YOUR_WX_APP_SECRET";
	}
	
	public class qq {
		public static final String app_id = "YOUR_QQ_APP_ID";
		
	}
	
	public class tt {
		public static final String APP_ID		= "YOUR_TT_APP_ID";		
	}
	
	public class topon {
		public static final String appid = "YOUR_TOPON_APP_ID";
        public static final String appkey = "YOUR_TOPON_APP_KEY";		
	}
}
