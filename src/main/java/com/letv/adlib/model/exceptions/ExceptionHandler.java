/*
 * Turns exceptions from ad requests into an error type for status reporting and a debug log entry.
 * reportException pulls the source from a RequestArkException and passes it on, and
 * reportExceptionWithSource reduces each exception to a marker string. reportErrorMessage then
 * maps that string to a UserLogErrorType by substring and sends it through a new AdStatusManager.
 */
package com.letv.adlib.model.exceptions;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.video.BaseClientInfo;

/**
 * 异常管理器
 * 
 */
public class ExceptionHandler {

    private static void reportErrorMessage(String throwableString, BaseClientInfo clientInfo,String source) {
        // 异常上报
        if (throwableString == null) {
            throwableString = "";
        }
        // The checks run in this order and the first match wins, so a string holding both "timed
        // out" and "JSONObject" becomes ARK_TIMEOUT, and an empty string falls through to
        // ARK_OTHER_ERROR.
        UserLogErrorType type = throwableString.contains("timed out") ? UserLogErrorType.ARK_TIMEOUT
                : throwableString.contains("JSONObject") ? UserLogErrorType.RESOLVE_ERROR
                        : throwableString.contains("paramsError") ? UserLogErrorType.PARAMS_ERROR
                                : throwableString.contains("httpError") ? UserLogErrorType.ARK_HTTP_ERROR
                                        : UserLogErrorType.ARK_OTHER_ERROR;

        new AdStatusManager(clientInfo,source).reportError(type, null);
        ARKDebugManager.logError(throwableString);
    }


    public static void reportException(Exception e, BaseClientInfo clientInfo){
        if(e instanceof RequestArkException)
        {
            RequestArkException error = (RequestArkException)e;
            reportExceptionWithSource(e,clientInfo,error.source);
        }else
        {
            // Exceptions other than ark errors carry no source, so an empty one is used.
            reportExceptionWithSource(e,clientInfo,"");
        }
    }

    /**
     * 异常信息
     * @param e  异常
     * @param clientInfo 客户端信息
     * @param source 引起异常的地方
     */
    public static void reportExceptionWithSource(Exception e,BaseClientInfo clientInfo,String source) {
        if(e instanceof RequestArkException)
        {
            RequestArkException error = (RequestArkException)e;
            String errorString = error.errorCode;
            // An empty or null errorCode, such as that of an ark error built from status 200, is
            // reported as ARK_OTHER_ERROR.
            if(!TextUtils.isEmpty(errorString))
                reportErrorMessage(errorString,clientInfo,source);
            else
                reportErrorMessage("",clientInfo,source);
        }
        else if(e instanceof AdParamsException)
        {
            reportErrorMessage("paramsError",clientInfo,source);
        }
        else {
            String errorString = e.getMessage();
            if (errorString == null) {
                errorString = "";
            }
            reportErrorMessage(errorString, clientInfo, source);
        }
        // Every branch ends here, so each exception is also logged with its stack.
        ARKDebugManager.logException("error info:",e);
    }
}
