// Stand-in for the Umeng social SDK's SHARE_MEDIA enum (com.umeng.socialize.bean), which no registry
// serves: the platforms the app shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
