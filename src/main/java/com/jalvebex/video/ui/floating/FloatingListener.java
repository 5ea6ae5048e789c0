package com.jalvebex.video.ui.floating;

import com.jalvebex.video.shot.ShotManager;

/**
 * 
 * 类名称: FloatingListener <br/>
 * 功能描述: 悬浮窗监听 <br/>
 * 修改备注： <br/>
 */
public interface FloatingListener
{
    /**
     * 
     * 方法名称:onShotComplete <br/>
     * 功能描述:截屏完成回调 <br/>
     * 修改备注： <br/>
     * @param cinfo
     */
    public void onShotComplete(ShotManager.completeinfo cinfo);
}
