/*
 * Holds a QR-code response: an int code, a message, the image path and its base URL, all printed
 * by toString.
 */
package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:Ewm
 */
public class Ewm {
	public int code;
	public String msg;
	public String qrcodeurl;//二维码图片地址
	public String baseurl;
	@Override
	public String toString() {
		return "Ewm [code=" + code + ", msg=" + msg + ", qrcodeurl=" + qrcodeurl + ", baseurl=" + baseurl + "]";
	}
	
}
