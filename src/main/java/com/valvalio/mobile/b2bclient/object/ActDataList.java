/*
 * Serializable holder for a page's title, url, title colour, target activity class and search
 * value.
 */
package com.valvalio.mobile.b2bclient.object;

import java.io.Serializable;

public class ActDataList implements Serializable{
	
	 public String title;
	 public String url;
	 public String titleColor;
	public Class activity;
	public Integer search;

}
