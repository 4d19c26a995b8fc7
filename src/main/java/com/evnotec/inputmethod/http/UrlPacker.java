/*
 * Builds request addresses for each operation type. Most methods start from getBaseUrl, which
 * joins the base address with ModuleGet.toString(type), and then append ids, paths or query text.
 * The update-check, download and upload methods ignore the type and return fixed full addresses.
 * No method keeps state between calls.
 */
package com.evnotec.inputmethod.http;

public class UrlPacker {

	public static final String BASE_URL = "http://203.0.113.10:9998/pcs/";
	
	public static final String TEST_BASE_URL = "http://203.0.113.10:9998/pcs/";
	
	public static final String POST_URL = "http://203.0.113.10:8888/fs/attachment/upload";

	private static boolean testMode = false;

	  /**
	   * Returns BASE_URL on every call.
	   */
	  private String getBaseAddress()
	  {

	    return BASE_URL;
	  }
	
	public String getAllClassUrl(int type) {
		return "" + getBaseUrl(type);
	}

	public String getAllPurchaseFoodUrl(int type, String classid) {
		return getBaseUrl(type) + classid;
	}

	public String getAllSupplyFoodUrl(int type, String classid) {
		return getBaseUrl(type) + classid;
	}

	public String getAuthCode(int type) {
		return getBaseUrl(type);
	}

	/**
	 * Because it is final, every base-relative address in this class is built the same way, and
	 * the type only chooses the path segment that ModuleGet supplies.
	 */
	public final String getBaseUrl(int type) {
		return getBaseAddress() + ModuleGet.toString(type);
	}

	/**
	 * Requests page 1 with up to 100 entries; for example, clssid 3 appends
	 * type=3&pageNo=1&pageSize=100 to the base address.
	 */
	public String getBrandUrl(int type, int clssid) {
		return getBaseUrl(type) + "type=" + clssid + "&pageNo=1&pageSize=100";
	}

	/**
	 * For id 42, the result is the base address followed by 42/advice.
	 */
	public String getConsultUrl(int type, String id) {
		return getBaseUrl(type) + id + "/advice";
	}

	public String getDetailFoodUrl(int type, String id, String userid) {
		return getBaseUrl(type) + id + "?userid=" + userid;
	}

	public String getHomePageUrl(int type) {
		return "" + getBaseUrl(type);
	}

	public String getLoginUrl(int type) {
		return getBaseUrl(type);
	}

	public String getMoreClassUrl(int type, String classid) {
		return getBaseUrl(type) + classid + "/child?showAllInfo=false";
	}

	public String getMyPurchaseUrl(int type, String userId) {
		return getBaseUrl(type) + "userId=" + userId + "&pageNo=1&pageSize=100";
	}

	public String getMySupplyUrl(int type, String userId) {
		return getBaseUrl(type) + "userId=" + userId + "&pageNo=1&pageSize=100";
	}

	public String getPurchaseFormUrl(int type) {
		return getBaseUrl(type) + "type=0";
	}

	public String getPurchasePostUrl(int type) {
		return "" + getBaseUrl(type);
	}

	public String getQuotationFormUrl(int type) {
		return getBaseUrl(type) + "type=1";
	}

	public String getSplashInfoUrl(int type) {
		return "" + getBaseUrl(type);
	}

	public String getSupplyPostUrl(int type) {
		return "" + getBaseUrl(type);
	}
	
	/**
	 * The type is ignored; the address is fixed and does not start from BASE_URL.
	 */
	public String checkUpdateInfoUrl(int type) {
		return "https://appstore.example/android/rest/v1.0/findappsec/update.do";
	}
	
	public String getFileUploadUrl(int type){
		return POST_URL;
	}
	
	public String getUpdateInfoUrl(int type){
		return "https://appstore.example/android/rest/v1.0/findappsec/downLoadApp.do";
	}
}
