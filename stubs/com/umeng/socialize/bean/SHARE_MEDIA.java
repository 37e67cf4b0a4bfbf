// Stand-in for Umeng's share SDK (com.umeng.socialize), which no registry here serves: the share
// platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
