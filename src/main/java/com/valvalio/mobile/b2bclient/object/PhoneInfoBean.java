/*
 * Holds one product entry filled by HomeData. Entries from qwLayoutList receive most fields.
 * Entries from the other two layouts receive only itemName, skuId, itemPicUrl, picUrl, prctrmPrice
 * and url, so the remaining Strings stay null and the ints stay 0.
 */
package com.valvalio.mobile.b2bclient.object;

public class PhoneInfoBean {

	public String price;
	public String skuSalePrice;
	/**
	 * HomeData fills this with the reply value as a string, whereas HomeData's own field of the
	 * same name is an int.
	 */
	public String prctrmPrice;
	public String skuMarketPrice;
	public int skuContractPrice;
	
	
	public String itemName;
	public String itemPromotion;
	public String itemSales;
	
	public String prctrmPrice01;
	public String itemGiftSaleFlag;
	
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
	
	/**
	 * url is built by HomeData from skuId. picUrl is httpServPath joined to itemPicUrl, while
	 * itemPicUrl keeps the relative path.
	 */
	public String url ;
	public String picUrl ;
	public String scmSkuCode;
	public String itemCode;
	public String mchtId;
	public String mchtType;
	
	public String mchtCatId;
	
	public String mallCatId;
	
	public String itemState;
	public String itemStateState;
	public String mchtName;
	
	public String cmdtBrandId;
	public String cmdtModelId;
	public String singleSaleFlag;
	public String itemId;
	public String itemPicUrl;
	public int skuId;
	public String itemType;
	/**
	 * HomeData fills this from the reply key isPromact.
	 */
	public int isPromac ;
	public String skuStockDispNums;
	public int totalCount;
	public int isContract;
	
	
	public String serialNum;
	public String publishState;
	public String layoutType;
	public String layoutId;
	
	public int hotPicId;
	public int hasHotPic;
	
}
