/*
 * Holds one order row's timing value, which setData sets.
 */
package com.belrerix.KYDTechnician.Bean;

/**
 * ClassName:Time
 * Function: 订单列表每行的计时数据
 */
public class Time {
	public long data;

	public void setData(long data) {
		this.data = data;
	}
}
