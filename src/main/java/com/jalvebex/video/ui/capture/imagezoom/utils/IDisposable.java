package com.jalvebex.video.ui.capture.imagezoom.utils;

/**
 * 
 * 类名称: IDisposable <br/>
 * 功能描述: The interface for dispose method definition. <br/>
 * 修改备注： <br/>
 */
public interface IDisposable {
}
