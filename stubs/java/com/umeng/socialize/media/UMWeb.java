// Stand-in for the Umeng social SDK's UMWeb (com.umeng.socialize.media), which no registry serves:
// a web page to share, with its title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {

	private String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

}
