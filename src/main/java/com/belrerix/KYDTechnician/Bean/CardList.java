/*
 * Holds the parsed reply for listing cards and paying for a card: status code, message, card
 * numbers and payment order data.
 */
package com.belrerix.KYDTechnician.Bean;

import java.util.ArrayList;

/**
 * ClassName:CardList
 * Function: 卡劵列表及办卡支付的返回
 */
public class CardList {
	/*{"code":"200","msg":"","list":["1301","1302"],"str":"支付宝订单信息","weiapy_param":{...}}*/
	public String code;
	public String msg;
	public ArrayList<String> list;// 卡号
	public String str;// 支付宝订单信息
	/*------微信二次签名------*/
	public Mealjuan.WeiPayParam weiapy_param;
}
