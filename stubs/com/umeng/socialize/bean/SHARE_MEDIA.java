// Stand-in for Umeng share's SHARE_MEDIA (share service, not rebuilt): the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
