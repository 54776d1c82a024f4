package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:AliPayBean
 * Function: 充值支付的返回
 */
public class AliPayBean {
	/**
	 * Field names match the response keys, as in CardList, including weiapy_param.
	 */
	public String str;// 支付宝订单信息
	/*------微信二次签名------*/
	public Mealjuan.WeiPayParam weiapy_param;
}
