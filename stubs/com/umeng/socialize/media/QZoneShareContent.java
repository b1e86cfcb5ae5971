// Stand-in for the Umeng social SDK: what would be shared to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
