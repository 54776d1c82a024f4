package com.belrerix.KYDTechnician.Bean;

import java.util.ArrayList;

/**
 * ClassName:Order
 * 
 * @see: 这里的成员变量命名不可以变
 */
public class Order {
	/*
	 * "code":"200", "msg":"获取成功", "data": { "count": 1, "list": [ { "id": 1,
	 * "jid": 1, "oid": 99, "address": "...", "phone": "...",
	 * "price": "70", "go_time": "2016-09-18 10:00-12:00", "status": 2,
	 * "status_msg": "已上门", "is_pay": 0, "paycode": "1503", "paycode_msg": "已通知",
	 * "is_dala": 0, "is_smxd": 0, "is_zuofei": 0, "yh_amount": "0.00",
	 * "amount": "0.00", "beizhu": "" } ] }
	 */
	public String code;
	public String msg;
	public OrderPage data;

	public class OrderPage {
		/**
		 * count and the ids are Strings even where the sample sends numbers; Gson stores them as
		 * text.
		 */
		public String count;
		public ArrayList<OrderData> list;
		/**
		 * total_page is not in the sample; if the key is absent it stays 0.
		 */
		public int total_page;
	}

	public class OrderData {
		public String id;
		public String jid;
		public String oid;
		public String address;
		public String phone;
		public String price;
		public String go_time;
		/**
		 * status and the is_* flags are kept as strings such as "0", so compare them with equals.
		 */
		public String status;
		public String status_msg;
		public String is_pay;
		public String paycode;
		public String paycode_msg;
		public String is_dala;
		public String is_smxd;
		public String is_zuofei;
		public String zuofei_mess;
		public String yh_amount;
		public String amount;
		public String beizhu;
		public String cartype;
		//车型编号
		public String carpn;
		public String addtime;
	}

}
