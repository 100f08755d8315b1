/*
 * Holds two process-wide click flags, both starting as true.
 */
package com.valvalio.mobile.b2bclient.object;

public class MaClick {
	
	public static boolean isClick = true;
	
	public static boolean WxIsClick = true; 

}
