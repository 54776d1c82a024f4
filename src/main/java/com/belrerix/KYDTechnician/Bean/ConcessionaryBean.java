/*
 * Holds the code, msg, oid and uid fields of a submission result, filled from JSON by matching
 * names.
 */
package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:ConcessionaryBean Function:提交完成的数据
 */
public class ConcessionaryBean {
	/*{"code":"200","msg":"提交成功！，返佣正在计算","str":"2,7,3","uid":"10002","oid":"1"}*/
	public String code;
	public String msg;
	public String oid;
	public String uid;

}
