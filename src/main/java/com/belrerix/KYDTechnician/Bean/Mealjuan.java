package com.belrerix.KYDTechnician.Bean;

import java.util.ArrayList;

/**
 * ClassName:Mealjuan
 * Function: 封装套餐使用
 */
public class Mealjuan {
/*{
	"code": "200",
	"msg": "提交成功，已完成支付",
	"str": 1100,
	"coupon_sales": [{
			"desc": "美车护膜_前档挡风膜",
			"number": 0,
			"price": "0.00",
			"package_name": "套餐名称"
		},
		{
			"desc": "洗车_汽车打蜡",
			"number": 3,
			"price": "0.00",
			"package_name": "套餐名称"
		},
		{
			"desc": "基础清洗_汽车打蜡",
			"number": 1,
			"price": "0.00",
			"package_name": "套餐名称"
		},
		{
			"desc": "一般对待",
			"number": 0,
			"price": "10.00",
			"package_name": "套餐名称"
		}
	],
	"uid": 143,
	"oid": 1100,
	"money": "100.00"
}*/
	public String code;
	public String msg;
	public String str;//下级技师编号
	/**
	 * Gson reads a quoted amount like "100.00" into a float, and most cent values are not exact in
	 * float.
	 */
	public float money;
	public String oid;
	public String uid;
	public ArrayList<Orderjuan> coupon_sales;
	/*------微信二次签名------*/
	public WeiPayParam weiapy_param;

	public class Orderjuan{
		public String desc;
		public String package_name;
		/**
		 * number can be 0, as in two of the sample entries.
		 */
		public int number;
		/**
		 * price arrives quoted, e.g. "10.00", and is parsed into a float.
		 */
		public float price;
	}
	/*"weiapy_param": {
		"partnerId": "YOUR_PARTNER_ID",
		"prepayId": "YOUR_PREPAY_ID",
		"nonceStr": "YOUR_NONCE_STR",
		"timeStamp": 1474337829,
		"packageValue": "Sign=WXPay",
		"sign": "YOUR_SIGN",
		"appid": "YOUR_APP_ID"
	}*/
	public class WeiPayParam{
		public String partnerId;
		public String prepayId;
		public String nonceStr;
		/**
		 * timeStamp is a bare JSON number such as 1474337829, so it is held in a long.
		 */
		public long timeStamp;
		public String packageValue;
		public String sign;
		public String appid;
		@Override
		public String toString() {
			return "WeiPayParam [partnerId=" + partnerId + ", prepayId=" + prepayId + ", nonceStr=" + nonceStr
					+ ", timeStamp=" + timeStamp + ", packageValue=" + packageValue + ", sign=" + sign + ", appid="
					+ appid + "]";
		}
		
	}
}
