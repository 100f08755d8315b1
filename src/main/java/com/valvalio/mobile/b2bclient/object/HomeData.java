/*
 * Turns a JSON reply carrying isSuccess, errCode, errMsg and a data object into one HomeData
 * instance. parseHomeData reads the status fields first, and only on success walks data to build
 * four bean lists: center advertisements as ViewpagerBean, policy notices as NewsBean, and three
 * product layouts as PhoneInfoBean. Relative image paths in the lists are joined onto the
 * httpServPath value from the same reply, and each bean gets an address built from its id. An
 * exception thrown while reading is logged and swallowed, and the object is returned as filled so
 * far.
 */
package com.valvalio.mobile.b2bclient.object;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come from parseHomeData. The list fields start as empty ArrayLists, so callers can
 * iterate them even when the reply reported failure or parsing stopped early.
 */
public class HomeData {
	/**
	 * Holds the same text as the key that parseHomeData reads into NewsBean.policyId.
	 */
	public static final String POLICY_ID = "policyId";
	
	 /**
	  * One logger is shared by every instance and by the static parser.
	  */
	 private static LogUtils log = LogUtils.hLog();


	/**
	 * These three are copied from the top level of the reply. optBoolean reads an absent isSuccess
	 * as false, so a reply without it is treated as a failure and nothing under data is read.
	 */
	public boolean isSuccess;
	public int errCode;
	public String errMsg;	
	public List<ViewpagerBean>  centerAdvertiseList = new ArrayList<ViewpagerBean>();
	/**
	 * This is the prefix for every image path below. An absent key gives the empty string from
	 * optString, which leaves those paths relative.
	 */
	public String httpServPath;

	public List<NewsBean>   policiesList = new ArrayList<NewsBean>();
	public int totalCount;

	/**
	 * These are filled from qwLayoutList, newArrLayoutList and starLayoutList in the reply.
	 * Entries of the first list get nearly every product field; entries of the other two get only
	 * name, skuId, picture paths, prctrmPrice and url.
	 */
	public List<PhoneInfoBean>   qwLayoutListList = new ArrayList<PhoneInfoBean>();
	public List<PhoneInfoBean>   newArrLayoutListList = new ArrayList<PhoneInfoBean>();
	public List<PhoneInfoBean>   starLayoutListList = new ArrayList<PhoneInfoBean>();

	public String adEffTime;
	public String adExpTime;
	public int adId;
	public int adObjId;
	public String adObjName;
	public int adOrder;
	public String adPicFile;
	public int adState;
	public String adTitle;
	public int adType;
	public String adUrl;
	public int adpstnId;
	public String adpstnName;
	public String bakStr01;
	public String bakStr02;
	public String bakStr03;
	public String bakStr04;
	public String cmdtBrandId;
	public String cmdtModelId;
	public String createOpid;
	public String createTime;
	public String dataState;
	public int dataStatus;
	public int hasHotPic;
	public int hotPicId;
	public String imgUrl;
	public int importantFlag;
	public int isContract;
	public int isDown;
	public int isPromac;
	public int isUp;
	public String itemCode;
	public String itemGiftSaleFlag;
	public String itemId;
	public String itemName;
	public String itemPicUrl;
	public String itemPromotion;
	public String itemSales;
	public String itemState;
	public String itemStateState;
	public String itemType;
	public String layoutId;
	public String layoutType;
	public String mallCatId;
	public String mchtCatId;
	public String mchtCode;
	public String mchtId;
	public String mchtName;
	public String mchtType;
	public String modifyOpid;
	public String modifyTime;
	public int notifyType;
	public String policyContent;
	public int policyId;
	public String policyTitle;
	public int prctrmPrice;
	public String prctrmPrice01;
	public String prctrmPrice02;
	public String prctrmPrice03;
	public String prctrmPrice04;
	public String prctrmPrice05;
	public String prctrmPrice06;
	public String prctrmPrice07;
	public String prctrmPrice08;
	public String prctrmPrice09;
	public String prctrmPrice10;
	public String prctrmPrice11;
	public String prctrmPrice12;
	public String prctrmPrice13;
	public String prctrmPrice14;
	public String prctrmPrice15;
	public String prctrmPrice16;
	public String prctrmPrice17;
	public String prctrmPrice18;
	public String prctrmPrice19;
	public String prctrmPrice20;
	public int pubDateTime;
	public String publishState;
	public String scmSkuCode;
	public String serialNum;
	public String singleSaleFlag;
	public int skuContractPrice;
	public int skuId;
	public int skuMarketPrice;
	public int skuSalePrice;
	public String skuStockDispNums;



	/**
	 * Works in a fixed order: status, then httpServPath, then the four arrays. httpServPath must
	 * come before the arrays because every image path depends on it. Field values are read only
	 * with opt getters, so a missing number becomes 0 and a missing string becomes empty. Only a
	 * missing or malformed array or entry can stop the parse.
	 */
	public static HomeData parseHomeData(JSONObject jsonObject) {
		log.i("parseHomeDatajsonObject",jsonObject.toString());

		HomeData homeData = new HomeData();
		try {

			homeData.isSuccess = jsonObject.optBoolean("isSuccess");
			homeData.errMsg =jsonObject.optString("errMsg");
			homeData.errCode = jsonObject.optInt("errCode");

			// On failure the lists stay empty and only isSuccess, errCode and errMsg carry
			// information.
			if (homeData.isSuccess) {
				JSONObject data = jsonObject.optJSONObject("data");
				

				// Example: if httpServPath is "h/" and an ad's adPicFile is "a.jpg", the stored
				// adPicFile becomes "h/a.jpg".
				homeData.httpServPath = data.optString("httpServPath");
				JSONArray centerAdvertise = data.optJSONArray("centerAdvertise");
				// getJSONObject throws if an entry is not an object. That ends the whole parse
				// through the catch below, and the entries added before it are kept.
				for(int i = 0;i<centerAdvertise.length();i++){
					JSONObject centerAdvertiseArray = centerAdvertise.getJSONObject(i);
					ViewpagerBean home = new ViewpagerBean();
					home.adId = centerAdvertiseArray.optInt("adId");
					home.adpstnId = centerAdvertiseArray.optInt("adpstnId");
					home.mchtId = centerAdvertiseArray.optString("mchtId");
					home.mchtType = centerAdvertiseArray.optString("mchtType");
					home.mchtCode = centerAdvertiseArray.optString("mchtCode");
					home.mchtName = centerAdvertiseArray.optString("mchtName");
					home.adTitle = centerAdvertiseArray.optString("adTitle");
					home.adType = centerAdvertiseArray.optInt("adType");
					home.adObjId = centerAdvertiseArray.optInt("adObjId");
					home.adObjName = centerAdvertiseArray.optString("adObjName");
					home.adEffTime =centerAdvertiseArray.optString("adEffTime");
					home.adExpTime = centerAdvertiseArray.optString("adExpTime");
					home.adState = centerAdvertiseArray.optInt("adState");
					home.adOrder =centerAdvertiseArray.optInt("adOrder");
					// Stores the full path rather than the relative file name, so
					// ViewpagerBean.adPicFile can be loaded without further joining.
					home.adPicFile = homeData.httpServPath+
							centerAdvertiseArray.optString("adPicFile");
					home.bakStr01 =centerAdvertiseArray.optString("bakStr01");
					home.bakStr02 =centerAdvertiseArray.optString("bakStr02");
					home.bakStr03 =centerAdvertiseArray.optString("bakStr03");
					home.bakStr04 =centerAdvertiseArray.optString("bakStr04");
					home.dataState =centerAdvertiseArray.optString("dataState");

					home.createOpid =centerAdvertiseArray.optString("createOpid");
					home.createTime =centerAdvertiseArray.optString("createTime");
					home.modifyOpid =centerAdvertiseArray.optString("modifyOpid");
					home.modifyTime =centerAdvertiseArray.optString("modifyTime");
					home.adUrl = centerAdvertiseArray.optString("adUrl");
					// Replaces the relative adUrl with a fixed mobile-site base followed by that
					// path. An absent adUrl leaves just the base.
					home.adUrl = "http://www.b2bshop.example/mobile/"+home.adUrl;
					home.isUp = centerAdvertiseArray.optInt("isUp");
					home.isDown = centerAdvertiseArray.optInt("isDown");
					home.adpstnName = centerAdvertiseArray.optString("adpstnName");

					homeData.centerAdvertiseList.add(home);
				}

				JSONArray policies = data.optJSONArray("policies");
				log.i("data.policies", policies.toString());
				// Clearing keeps the list equal to this reply's entries; on a freshly built object
				// it is already empty.
				homeData.policiesList.clear();
				for(int i =0;i<policies.length();i++){
					JSONObject policiesArray = policies.getJSONObject(i);
					NewsBean home = new NewsBean();
					home.policyId = policiesArray.optInt("policyId");
					home.pubDateTime = policiesArray.optInt("pubDateTime");
					home.policyTitle = policiesArray.optString("policyTitle");
					home.policyContent = policiesArray.optString("policyContent");
					home.imgUrl = policiesArray.optString("imgUrl");
					home.dataStatus = policiesArray.optInt("dataStatus");
					home.notifyType = policiesArray.optInt("notifyType");
					home.importantFlag = policiesArray.optInt("importantFlag");
					// Each notice's address is a fixed policy-detail page plus its numeric
					// policyId, so a missing id produces policyId=0 in the address.
					home.url = "http://www.b2bshop.example/mobile/policy/policyqry/forward2PolicyInfo?policyId="+home.policyId;

					homeData.policiesList.add(home);
				}

				JSONArray qwLayoutList = data.optJSONArray("qwLayoutList");
				homeData.qwLayoutListList.clear();
				// Copies the full product record for each entry. skuSalePrice, skuMarketPrice and
				// prctrmPrice are kept as strings, while skuContractPrice is an int.
				for(int i = 0;i<qwLayoutList.length();i++){
					JSONObject qwLayoutListArray = qwLayoutList.getJSONObject(i);
					PhoneInfoBean home = new PhoneInfoBean();
					    home.skuId = qwLayoutListArray.optInt("skuId");
						home.itemId = qwLayoutListArray.optString("itemId");
						home.mchtCatId = qwLayoutListArray.optString("mchtCatId");
						home.mallCatId = qwLayoutListArray.optString("mallCatId");
						home.mchtId = qwLayoutListArray.optString("mchtId");
						home.mchtType = qwLayoutListArray.optString("mchtType");
						home.mchtName = qwLayoutListArray.optString("mchtName");
						home.itemName = qwLayoutListArray.optString("itemName");
						home.singleSaleFlag = qwLayoutListArray.optString("singleSaleFlag");
						home.itemStateState = qwLayoutListArray.optString("itemStateState");
						home.itemPromotion = qwLayoutListArray.optString("itemPromotion");
						home.itemSales = qwLayoutListArray.optString("itemSales");
						home.itemGiftSaleFlag = qwLayoutListArray.optString("itemGiftSaleFlag");
						home.itemPicUrl =  qwLayoutListArray.optString("itemPicUrl");
						// picUrl gets the joined path, httpServPath plus itemPicUrl. itemPicUrl
						// itself keeps the relative value from the reply.
						home.picUrl = homeData.httpServPath+home.itemPicUrl;
						home.itemPicUrl = qwLayoutListArray.optString("itemPicUrl");
						home.skuSalePrice = qwLayoutListArray.optString("skuSalePrice");
						home.cmdtBrandId = qwLayoutListArray.optString("cmdtBrandId");
						home.cmdtModelId = qwLayoutListArray.optString("cmdtModelId");
						home.prctrmPrice01 = qwLayoutListArray.optString("prctrmPrice01");
						home.prctrmPrice02 = qwLayoutListArray.optString("prctrmPrice02");
						home.prctrmPrice03 = qwLayoutListArray.optString("prctrmPrice03");
						home.prctrmPrice04 = qwLayoutListArray.optString("prctrmPrice04");
						home.prctrmPrice05 = qwLayoutListArray.optString("prctrmPrice05");
						home.prctrmPrice06 = qwLayoutListArray.optString("prctrmPrice06");
						home.prctrmPrice07 = qwLayoutListArray.optString("prctrmPrice07");
						home.prctrmPrice08 = qwLayoutListArray.optString("prctrmPrice08");
						home.prctrmPrice09 = qwLayoutListArray.optString("prctrmPrice09");
						home.prctrmPrice10 = qwLayoutListArray.optString("prctrmPrice10");
						home.prctrmPrice11 = qwLayoutListArray.optString("prctrmPrice11");
						home.prctrmPrice12 = qwLayoutListArray.optString("prctrmPrice12");
						home.prctrmPrice13 = qwLayoutListArray.optString("prctrmPrice13");
						home.prctrmPrice14 = qwLayoutListArray.optString("prctrmPrice14");
						home.prctrmPrice15 = qwLayoutListArray.optString("prctrmPrice15");
						home.prctrmPrice16 = qwLayoutListArray.optString("prctrmPrice16");
						home.prctrmPrice17 = qwLayoutListArray.optString("prctrmPrice17");
						home.prctrmPrice18 = qwLayoutListArray.optString("prctrmPrice18");
						home.prctrmPrice19 = qwLayoutListArray.optString("prctrmPrice19");
						home.prctrmPrice20 = qwLayoutListArray.optString("prctrmPrice20");
						home.totalCount = qwLayoutListArray.optInt("totalCount");
						home.skuStockDispNums = qwLayoutListArray.optString("skuStockDispNums");
						// The bean field isPromac is filled from the reply key spelled isPromact.
						home.isPromac = qwLayoutListArray.optInt("isPromact");
						home.itemState = qwLayoutListArray.optString("itemState");
						home.scmSkuCode = qwLayoutListArray.optString("scmSkuCode");
						home.itemCode = qwLayoutListArray.optString("itemCode");
						home.itemType = qwLayoutListArray.optString("itemType");
						home.skuMarketPrice = qwLayoutListArray.optString("skuMarketPrice");
						home.skuContractPrice = qwLayoutListArray.optInt("skuContractPrice");
						home.isContract = qwLayoutListArray.optInt("isContract");
						home.hasHotPic = qwLayoutListArray.optInt("hasHotPic");
						home.hotPicId = qwLayoutListArray.optInt("hotPicId");
						home.prctrmPrice = qwLayoutListArray.optString("prctrmPrice");
						home.layoutId = qwLayoutListArray.optString("layoutId");
						home.layoutType = qwLayoutListArray.optString("layoutType");
						home.publishState = qwLayoutListArray.optString("publishState");
						home.serialNum = qwLayoutListArray.optString("serialNum");
						// Product entries point to an item-detail page keyed by skuId. The other
						// two product lists build their url the same way.
						home.url = "http://www.b2bshop.example/mobile/pages/mobile/item/itemDetail.jsp?skuId="+home.skuId;
                       homeData.qwLayoutListList.add(home);
				}

				JSONArray newArrLayoutList = data.optJSONArray("newArrLayoutList");
				// This array and starLayoutList are optional. A null from optJSONArray skips the
				// loop, and no exception is raised for them.
				if(newArrLayoutList != null){
					log.i("newArrLayoutList", newArrLayoutList.toString());
					
					for(int i =0;i<newArrLayoutList.length();i++){
						JSONObject newArrLayoutListArray = newArrLayoutList.getJSONObject(i);
						PhoneInfoBean home = new PhoneInfoBean();
						home.itemName = newArrLayoutListArray.optString("itemName");
						home.skuId = newArrLayoutListArray.optInt("skuId");
						home.itemPicUrl = newArrLayoutListArray.optString("itemPicUrl");
						home.picUrl = homeData.httpServPath+home.itemPicUrl;
						home.prctrmPrice = newArrLayoutListArray.optString("prctrmPrice");						
						home.url = "http://www.b2bshop.example/mobile/pages/mobile/item/itemDetail.jsp?skuId="+home.skuId;
						homeData.newArrLayoutListList.add(home);
					}
				}
				JSONArray starLayoutList = data.optJSONArray("starLayoutList");
				// Cleared before the null check, so a reply without starLayoutList leaves this
				// list empty.
				homeData.starLayoutListList.clear();
				if(starLayoutList != null){
					log.i("starLayoutList", starLayoutList.toString());

					
					for(int i =0;i<starLayoutList.length();i++){
						JSONObject starLayoutListArray = starLayoutList.getJSONObject(i);
						PhoneInfoBean home = new PhoneInfoBean();
						home.skuId = starLayoutListArray.optInt("skuId");
						home.itemName = starLayoutListArray.optString("itemName");
						home.itemPicUrl = starLayoutListArray.optString("itemPicUrl");
						home.picUrl = homeData.httpServPath+home.itemPicUrl;
						home.prctrmPrice = starLayoutListArray.optString("prctrmPrice");						
						home.url = "http://www.b2bshop.example/mobile/pages/mobile/item/itemDetail.jsp?skuId="+home.skuId;
						homeData.starLayoutListList.add(home);
					}
				}
				
			}

		} catch (Exception e) {
			// Any exception from the steps above ends here, whether a missing array or a
			// non-object entry. The object keeps what was parsed before the failure, so isSuccess
			// can be true while later lists stay empty.
			log.e("HomeJSON", "JSON解析失败");
			e.printStackTrace();
		} 
		// Never returns null, even after a parse failure.
		return homeData;
	}

}
