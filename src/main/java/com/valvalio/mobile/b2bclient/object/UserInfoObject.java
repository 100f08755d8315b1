/*
 * Holds dealer counts and account balances copied by UserData. errCode is filled only when the
 * reply reports failure.
 */
package com.valvalio.mobile.b2bclient.object;

public class UserInfoObject {
	public int errCode;
	public String dealerLervel;
	
	public int waitPayCount;
	public String unReceiptItemCount;
	public String baseBlance;
	public String restoreBlance;
	public String rewardBlance;
	public int waitReceiveCount;
	
	public int dealerPoint;    
	public String dealerName;
	
	public String base;
	public String restore;
	public String reward;
	
	
	
	public String acctBalance;
	
}
