package com.belrerix.KYDTechnician.utils;

/**
 * 全局常量
 */
public class GlobalConstants {

	// 1、登录接口
	public static final String URL_login= "https://app.service.example/?m=vs1&c=user&a=login";
	// 2、获取订单列表
	public static final String URL_orderlist = "https://app.service.example/?m=vs1&c=order&a=getlist";

	// 3、获取订单详情
	public static final String URL_details = "https://app.service.example/?m=vs1&c=order&a=getview";

	// 4、修改洗车状态（已接单）
	public static final String URL_uploading = "https://app.service.example/?m=vs1&c=order&a=washbegin";

	// 版本更新
	public static final String URL_version="https://app.service.example/?m=vs1&c=public&a=version";

	// 7、确认订单
	public static final String URL_sure = "https://app.service.example/?m=vs1&c=order&a=qrorder";

	// 8、取消订单
	public static final String URL_cancel = "https://app.service.example/?m=vs1&c=order&a=cancelorder";

		// 9、获取iccid是否激活
		public static final String url_getcard = "https://app.service.example/?m=vs1&c=user&a=getkqlist";

		//10、获得修改密码
		public static final String url_changelogin = "https://app.service.example/?m=vs1&c=user&a=editpass";

		//11、获取充值卡列表
		public static final String url_getElectcard = "https://app.service.example/?m=vs1&c=order&a=creorder";

		//12、获取手机号
		public static final String url_getyzm = "https://app.service.example/?m=vs1&c=order&a=user_sms";

		//13、验证验证码
		public static final String url_sms = "https://app.service.example/?m=vs1&c=order&a=user_sms_ok";

		//13、获取保存图片接口
		public static final String url_gettech = "https://app.service.example/?m=vs1&c=user&a=getinfo";

		//14、充值预售接口
		public static final String url_getleavepay = "https://app.service.example/?m=vs1&c=order&a=chongzhi";

		//10、提交用户充值接口
		public static final String url_juancz = "https://app.service.example/?m=vs1&c=user&a=chongzhi";

		//01、添加gps接口
		public static final String url_getgps = "https://app.service.example/?m=vs1&c=user&a=gpsbind";

		//02、删除gps接口
		public static final String url_removegps = "https://app.service.example/?m=vs1&c=user&a=delgps";

		//03、修改头像接口
		public static final String url_txphoto = "https://app.service.example/?m=vs1&c=user&a=updateimg";

		//05、获取会流量接口
		public static final String url_gettongji = "https://app.service.example/?m=vs1&c=user&a=gettongji";

		//04、获取gps详细信息接口
		public static final String url_getgpsinfo = "https://app.service.example/?m=vs1&c=user&a=getgpsinfo";

		//06、搜此车是否有gps定位
		public static final String url_searchcar = "https://app.service.example/?m=vs1&c=user&a=getgpslist";

		// 16,阿里pay
		public static final String url_alipay ="https://app.service.example/?m=pay&c=Pay&a=dopay";

		//17获取申请交易费
		public static final String url_getmoney ="https://app.service.example/?m=vs1&c=user&a=getmoney";

		//18.投诉建议
		public static final String url_tsjy ="https://app.service.example/?m=vs1&c=user&a=tsjy";

		//19获取延误信息
		public static final String url_getstcard ="https://app.service.example/?m=vs1&c=order&a=storder";

		//21>上传今日开始做工时间
		public static final String uploadingover = "https://app.service.example/?m=vs1&c=order&a=washover";

		//>完成接单
		public static final String url_finished = "https://app.service.example/?m=vs1&c=order&a=finished";

		//20获取卡券查询
		public static final String url_getcouponsales ="https://app.service.example/?m=vs1&c=user&a=getcouponsales";

		//20获取用户评论
		public static final String url_talk ="https://app.service.example/?m=vs1&c=user&a=getcomments";

		//20获取申请提现密码
		public static final String url_getcjwt ="https://app.service.example/?m=vs1&c=user&a=getcjwt";

		//20获取生成二维码
		public static final String url_getewm="https://app.service.example/?m=vs1&c=user&a=getqrcode";
}
