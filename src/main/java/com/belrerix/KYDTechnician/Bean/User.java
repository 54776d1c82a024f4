/*
 * Holds a login response: token, uid, avatar base URL and path, and the balance as a float.
 */
package com.belrerix.KYDTechnician.Bean;

import java.io.Serializable;

public class User implements Serializable{
	public String code;
	public String msg;
	public String token;
	public String uid;
	public String baseurl;
	public String head_img;
	public float money;
	

}
