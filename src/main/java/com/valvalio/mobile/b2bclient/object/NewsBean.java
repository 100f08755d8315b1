/*
 * Holds one policy notice filled by HomeData, including the address it builds from policyId.
 */
package com.valvalio.mobile.b2bclient.object;

public class NewsBean {

	public int policyId;
	public int pubDateTime ;
	public String policyTitle;
	public String policyContent;
	public String imgUrl;
	public int dataStatus;
	public int notifyType;
	public int importantFlag ;
	public String url ;
	
}
