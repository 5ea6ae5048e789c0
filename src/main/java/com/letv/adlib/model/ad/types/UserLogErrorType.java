package com.letv.adlib.model.ad.types;

/**
 * Why no ad was shown or tracked, by the code the user log sends ("" for none).
 */
public enum UserLogErrorType {
	NO_ERROR(""),
	NO_AD("1"),
	PARAMS_ERROR("2"),
	ARK_HTTP_ERROR("3"),
	ARK_TIMEOUT("4"),
	ARK_OTHER_ERROR("5"),
	RESOLVE_ERROR("6"),
	NO_POLICY("7"),
	DISABLED("8"),
	IS_VIP("9"),
	IS_VIP_MOVIE("10"),
	IS_BAIDU_VIP("11"),
	IS_HOT_VIDEO("12"),
	IS_FROM_PUSH("13"),
	IS_FROM_QR_CODE("14"),
	NEWUSER_24H_NO_AD("15"),
	AVD_PAUSE_NO_AD("16"),
	PORTRAIT_NO_PAUSE("17"),
	TRAC_FORMAT_ERROR("21"),
	TRAC_IO_ERROR("22"),
	TRAC_PROTOCOL_ERROR("23"),
	TRAC_RETURN_ERROR("24"),
	TRAC_OTHER_ERROR("25");

	private final String code;

	UserLogErrorType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
