/*
 * Holds a balance-payment response; money is declared float, while the order and user ids stay
 * strings.
 */
package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:LeavePayBean
 */
public class LeavePayBean {
	/*{"code":"200","msg":"提交成功！，正在用余额支付","str":"1301,1701,1501","money":"999","oid":"10",
	"uid":"101"}*/
	public String code;
	public String msg;
	public String str;
	public float money;
	public String oid;
	public String uid;
	

}
