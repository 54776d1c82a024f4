/*
 * Extracts the resultStatus value from a raw payment result string: the text between
 * resultStatus={ and the next closing brace.
 */
package com.belrerix.KYDTechnician.view;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			int end = rawResult.indexOf('}', start);
			if (end >= 0) {
				// A missing key or brace leaves the status null.
				resultStatus = rawResult.substring(start, end);
			}
		}
	}

	/**
	 * 9000 支付成功，8000 结果确认中，其它为失败；无法解析时为 null
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
