package com.belrerix.KYDTechnician.Bean;

public class VersionBean {
	public int code;
	public getversion version;
	public class getversion{
		public String  version;
		public String url;
	}

}
