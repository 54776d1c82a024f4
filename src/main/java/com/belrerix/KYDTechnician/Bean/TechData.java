/*
 * Holds a technician-profile response. info carries account and contact details, data carries the
 * rating scores, and the head image, base URL and carpn sit beside them.
 */
package com.belrerix.KYDTechnician.Bean;

import java.io.Serializable;

public class TechData implements Serializable {
	public String code;
	public String msg;
	public Info info;
	public Ratings data;
	public String head_img;
	public String baseurl;
	public String carpn;
	@Override
	public String toString() {
		// Only code, msg and info are printed. Info defines no toString, so it appears in Object's
		// default form.
		return "TechData [code=" + code + ", msg=" + msg + ", info=" + info + "]";
	}

	public class Info {
		public String username;
		public String nickname;
		public String job_number;
		public String dongjie;
		public String address;
		public String lat;
		public String lng;
		public String qq;
		public String phone;
		public String sex;
		public String money;
		
	}

	public class Ratings {
		public double stars;// 平均分
		public double time_star;// 服务及时性 结尾是评分
		public double clear_star;// 按时赴约 的评分
		public double attitude_star;// 服务态度
		public double appearance_star;// 专业技能

	}

}
