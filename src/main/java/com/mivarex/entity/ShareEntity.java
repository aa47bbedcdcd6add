/*
 * Holds public, mutable fields describing something to share, including addresses, drawable id,
 * text and an optional file.
 */
package com.mivarex.entity;

import java.io.File;

public class ShareEntity {
	public String showUrl;//显示的urL
	public String showType;
	public String shareUri;
	public String targetUrl;
	public int drawableId;
	public String content;
	public String title;
	public String tuyaUrl;
	public File shareFile;
}
