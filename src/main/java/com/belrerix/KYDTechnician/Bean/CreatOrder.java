/*
 * Holds an order-creation response with code, msg, oid and uid, and toString prints all four.
 */
package com.belrerix.KYDTechnician.Bean;

public class CreatOrder {
	public String code;
	public String msg;
	public String oid;
	public String uid;
	@Override
	public String toString() {
		return "CreatOrder [code=" + code + ", msg=" + msg + ", oid=" + oid + ", uid=" + uid + "]";
	}
	
}
