/*
 * Process-wide holder of the current ad policy, request id and authorization flags, reached
 * through getInstance. setPolicy stores a policy and clears the pending flag. The cue-point
 * lookups delegate to the stored PolicyData and return null, or do nothing, while no policy is
 * cached. updateEnabled derives the enabled flag from the authorization response code, and
 * isEnabled reports it.
 */
package com.letv.adlib.managers.status.ad;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.utils.ConfigurationUtil;

public class AdRequestCache {
  private static AdRequestCache instance = null;
  
  private PolicyData policyData;
  private String requestId;//当前广告的requestId
  /**
   * Stays false until updateEnabled receives the accepted code.
   */
  private boolean enabled = false;
  /**
   * Cleared every time setPolicy runs; otherwise changed only through setPending.
   */
  private boolean pending = false;
  
  private AdRequestCache() {
    
  }
  
  /**
   * The instance is created on the first call and then returned for the life of the process.
   */
  public static AdRequestCache getInstance() {
    if (instance == null) {
      instance = new AdRequestCache();
    }
    return instance;
  }
  
  /**
   * 清除广告策略对象
   */
  public void clearPolicy(){
    this.policyData = null;
  }
  
  /**
   * 设置广告策略对象
   * @param policyData 广告策略
   */
  public void setPolicy(PolicyData policyData){
    if(policyData == null){
      ARKDebugManager.logDebug("缓存策略null");
    }
    // Storing any policy, even null, ends the pending state.
    AdRequestCache.getInstance().setPending(false);
    this.policyData= policyData;
  }
  
  /**
   * 清除当前缓存cuepoint
   * @param type 广告类型
   */
  public void clearCuePoint(CuePointType type) {
    ARKDebugManager.logDebug("清除策略");
    // Does nothing when no policy is cached, like the getters.
    if (null != policyData) {
      policyData.removeCuePoints(type);
    }
  }
  
  /**
   * 获取当前广告类型对应的广告策略对象
   * @param type 广告类型
   * @return PolicyCuePoint 广告策略对象
   */
  public PolicyCuePoint getPolicyCuePoint(CuePointType type) {
    if (null != policyData) {
      return policyData.findCuePointByType(type);
    }
    return null;
  }
  
  /**
   * 获取指定广告类型下，对应时间点的广告policy对象
   * @param type 广告类型
   * @param startTime 播放到的时间点
   * @return PolicyCuePoint policy对象
   */
  public PolicyCuePoint getCuePointAt(CuePointType type, int startTime) {
    PolicyCuePoint cue = null;
    if (null != policyData) {
      ARKDebugManager.logInfo("取策略"+type+",startTime:"+startTime);
      // startTime is passed through unchanged to select the cue point of this type at that
      // playback time.
      cue = policyData.findCuePointByTypeAndIndex(type,  startTime);
    } else {
      ARKDebugManager.logDebug("取策略的时候遇到策略为null");
    }
    return cue;
  }
  
  /**
   * 取出当前缓存的requestId
   * @return 当前requestId
   */
  public String getRequestId() {
    return requestId;
  }
  
  /**
   * 设置当前广告的requestId
   * @param requestId 当前广告的requestId
   */
  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }
  
  /**
   * 设置鉴权后 当前接入方是否有权限获取广告数据
   * @param onlySupportCode 鉴权返回的支持代码
   */
  public void updateEnabled(String onlySupportCode){
    // Only the exact string "110001;" enables ads; null, empty or any other value, such as
    // "110001" without the semicolon, disables them.
    if(TextUtils.isEmpty(onlySupportCode)){//非法情况，置为false
      enabled = false;
    }else{
      ConfigurationUtil.getInstance();
      if(onlySupportCode.equals("110001;")){
        enabled =  true;
      }else{
        enabled = false;
      }
    }
  }
  
  /**
   * 返回是否有权限进行展示广告
   * @return 是否有权限
   */
  public boolean isEnabled() {
    return enabled;
  }
  
  public boolean isPending() {
    return pending;
  }
  
  public void setPending(boolean pending) {
    this.pending = pending;
  }
}
