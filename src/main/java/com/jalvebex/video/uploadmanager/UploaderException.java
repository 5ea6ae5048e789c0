/*
 * Failure object passed to onFailure, carrying one of the numeric codes and a message.
 */
package com.jalvebex.video.uploadmanager;

/**
 * 上传回调失败对象
 */
public class UploaderException extends Exception {
	/**失败*/
	public final static int FAIL = 2;
	/**重置*/
	public final static int RESET = 3;
	/**取消*/
	public final static int CANCEL = 4;
	/**重试*/
	public final static int RETRY = 5;
	/**网络错误*/
	public final static int NETERROR = 6;
	
	public long timestamp = 0L;
	/**错误代码*/
	public int code = FAIL;
	/**
	 * Leaves code at FAIL and the message null, so getMessage returns "#Fail#,null".
	 */
	public UploaderException(){
		super();
	}
	/***
	 * 构造错误对象
	 * @param code
	 * @param msg
	 */
	public UploaderException( int code, String msg){
		super(msg);
		this.code = code;
	}
	@Override
	public String getMessage(){
		// FAIL, NETERROR and unknown codes all get "#Fail#"; for example, code RESET with msg "x"
		// yields "#Reset#,x".
		String ret = (this.code == UploaderException.CANCEL) ? "#Cancel#" :
			(this.code == UploaderException.RESET) ? "#Reset#" :
			(this.code == UploaderException.RETRY) ? "#Retry#" : "#Fail#";
		ret += "," + super.getMessage();
		return ret;
	}

}
