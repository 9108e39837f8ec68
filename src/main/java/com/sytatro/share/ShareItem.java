/*
 * A serializable value holding the title, description, link and image URL handed to the share
 * dialog; every field defaults to an empty string.
 */
package com.sytatro.share;

import java.io.Serializable;

public class ShareItem implements Serializable {

	private static final long serialVersionUID = -4707304868056471596L;
	
	public String title = "";
	public String description = "";
	public String link = "";
	public String imgUrl = "";
	
	public ShareItem() {
	}

}
