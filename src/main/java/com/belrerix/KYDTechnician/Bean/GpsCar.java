package com.belrerix.KYDTechnician.Bean;

import java.util.ArrayList;

/**
 * ClassName:
 * Function: add function
 *json转对象的格式
 */
public class GpsCar {
	/**
	 * data below is a plain list of strings, as in the sample response.
	 */
	public String code;
	public String msg;
	//{"code":200,"msg":"请求成功","data":["精睿DS22","全球鹰G72"]}
	public ArrayList<String> data;
}
