/*
 * Holds an image-upload response: the stored image path, its base URL, a picture id and the
 * construction start and end times. toString prints every field.
 */
package com.belrerix.KYDTechnician.Bean;

public class ImageUpload {
	public String code;
	public String msg;
	public String imgurl;
	public String base_url;
	public String picid;
	public String start_xc_time;
	public String end_xc_time;
	@Override
	public String toString() {
		return "ImageUpload [code=" + code + ", msg=" + msg + ", imgurl=" + imgurl + ", base_url=" + base_url
				+ ", picid=" + picid + ", start_xc_time=" + start_xc_time + ", end_xc_time=" + end_xc_time + "]";
	}
	
}
