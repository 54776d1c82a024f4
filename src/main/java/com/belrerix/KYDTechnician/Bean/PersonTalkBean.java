package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:PersonTalkBean
 * @see:	 这里的成员变量命名不可以变
 */
public class PersonTalkBean {
	public String code;
	public String msg;
	public Ratings data;

	/**
	 * Same star fields as TechData.Ratings, but a separate type.
	 */
	public class Ratings {
		public double stars;// 平均分
		public double time_star;// 服务及时性 结尾是评分
		public double clear_star;// 按时赴约 的评分
		public double attitude_star;// 服务态度
		public double appearance_star;// 专业技能
	}

}
