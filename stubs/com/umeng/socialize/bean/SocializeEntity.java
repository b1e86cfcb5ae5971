// Stand-in for the Umeng social SDK: the entity a finished share reports (carries nothing here).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
