/*
 * Holds one center advertisement from the home reply, filled field by field by HomeData.
 */
package com.valvalio.mobile.b2bclient.object;

public class ViewpagerBean {

	public int adId;
	public int adpstnId;
	public String mchtId;
	public String mchtType;
	public String mchtCode;
	public String mchtName;
	public String adTitle;
	public int adType;
	public int adObjId;
	public String adObjName;

	public String adEffTime;
	public String adExpTime;
	public int adState;
	public int adOrder;
	/**
	 * HomeData stores httpServPath already joined to the file name here, so the value can be used
	 * as is.
	 */
	public String adPicFile;
	public String bakStr01;
	public String bakStr02;
	public String bakStr03;
	public String bakStr04;
	public String dataState;

	public String createOpid;
	public String createTime;
	public String modifyOpid;
	public String modifyTime;
	/**
	 * Holds a full address that HomeData builds on a fixed base, not the relative value from the
	 * reply.
	 */
	public String adUrl;

	public String adpstnName;

	public int isUp;
	public int isDown;

	
}
