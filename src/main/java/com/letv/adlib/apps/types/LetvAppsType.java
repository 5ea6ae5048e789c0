/*
 * Enumerates client app kinds, each carrying a fixed string returned by getValue; for example,
 * OTHERS maps to "other".
 */
package com.letv.adlib.apps.types;

public enum LetvAppsType {
  LETV_VIDEO("letvVideo"),
  DAKA("daKa"),
  TV("tv"),
  LETV_SPORT("letvSport"),
  BAIDU_SDK("baidu"),
  BAIDU_BROWSER_SDK("baidu_br"),
  QIHU_SDK("qihu"),
  EASOU("easou"),
  QIHU_ASS("qihu_ass"),
  TV100("100tv"),
  OTHERS("other");

  private String value;
  
  private LetvAppsType(String value) {
    this.value = value;
  }
  
  public String getValue() {
    return value;
  }
}
