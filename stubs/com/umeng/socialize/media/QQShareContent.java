// Stand-in for the Umeng social SDK: what would be shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
