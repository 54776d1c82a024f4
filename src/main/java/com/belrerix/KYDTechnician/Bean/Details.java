/*
 * Maps an order-detail response: code and msg give the result, view carries one order's fields,
 * and money and is_edit sit beside it. Every field is a string except the four star ratings, which
 * are doubles.
 */
package com.belrerix.KYDTechnician.Bean;

public class Details {
	public String code;
	public String msg;
	public OrderView view;
	public String money;
	public String is_edit;
	
	/**
	 * This is a non-static inner class, so any instance built outside Gson needs an enclosing
	 * Details object.
	 */
	public class OrderView{
		public String id;
		public String jid;
		public String oid;
		public String address;
		public String phone;
		public String price;
		public String go_time;
		public String status;
		public String ststus_msg;
		public String is_pay;
		public String paycode;
		public String paycode_msg;
		/**
		 * These flag fields are kept as raw strings from the JSON, so callers compare them as text
		 * rather than as numbers or booleans.
		 */
		public String is_dala;
		public String is_smxd;
		public String is_zuofei;
		public String zuofei_mess;
		public String yh_amount;
		public String amount;
		public String is_commented;//	是否已评论（0否1是）
		public String comment_content;	//服务评价
		public String comment_time;	//评价时间
		public double clear_star;	//服务清晰度
		public double time_star;	//服务及时性
		public double attitude_star;	//服务态度
		public double appearance_star;	//仪表仪容
		public String base_url;	//基地址，需要与图片地址拼接	
		public String consignee;	//收货人	安装
		public String cartype;	//车型
		public String carpn;	//车型编号
		public String addtime;	//开始时间
		public String beizhu;	//备注信息
		public String lat;	//纬度坐标
		public String lng;	//经度坐标
		public String start_xc_time;	//开始施工时间
		public String end_xc_time;	//结束施工时间
		public String start_xc_img;	//开始施工图片
		public String end_xc_img;	//结束施工图片
	}
}
