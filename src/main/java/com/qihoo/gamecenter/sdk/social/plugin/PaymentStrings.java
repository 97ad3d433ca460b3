/*
 * Holds the fixed Simplified Chinese text for the payment, login, registration, profile, forum and
 * floating-menu screens, keyed by the StringKey constants. The static initializer fills one shared
 * map once, during class initialization, and getString only reads from it, so a lookup needs no
 * setup call first. Most values are plain labels, but some carry positional %n$s placeholders for
 * String.format, some contain HTML tags, and some contain \n line breaks. The caller has to handle
 * each value in the form it is stored.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import java.util.HashMap;

/**
 * Final, with only static members; all text is reached through getString with a StringKey
 * constant.
 */
public final class PaymentStrings {
	
	/**
	 * Each constant names one message. The enum only supplies keys; the text lives in messageMap.
	 * A constant added here without a matching put in the static block makes getString return null
	 * for it. The trailing Chinese comments give the wording, but the map values are what callers
	 * get, and a few differ: my_pay_record_text and reset_pwd_sms_code_getted_txt gain a trailing
	 * colon, and reg_phone_invalid adds a second sentence.
	 */
	public enum StringKey {
		/**
		 * Keys from here to pay_username_or_password_null cover orders, payment-method labels,
		 * card recharge, payment results, recharge records and the payment login form.
		 */
		op_success,
		order_num_achieve_fail,
		pay_on_going,
		confirm,
		checking_safty_pay_ver,
		install_hint,
		alipay_install_hint,
		unionpay_install_hint,
		cancel,
		network_not_connected,
		loading,
		loading_tip,
		loading_error_tips,
		exit_confirm,
		waiting_for_recharge,
		retry_for_recharge,
		retry_for_recharge_order,
		amount_format_fail,
		amount_wrong,
		game,
		payment_info,
		user_name,
		commodity,
		warm_hint_by_360,
		payment_info_confirm,
		payment_amount,
		/**
		 * Holds only the unit 元. payment_amount_with_money and pay_succeed_tip already contain 元
		 * after their placeholder, so appending this to their formatted text would repeat the
		 * unit.
		 */
		yuan,
		pay_by_alipay,
		pay_by_unionpay,
		pay_by_credit_card,
		pay_by_360_coin,
		pay_by_recharge_card,
		going_to_payment_center,
		other_amount,
		tap_to_input,
		coin,
		min_amount,
		max_amount,
		card_num,
		password,
		reinput_card_num,
		reinput_card_password,
		error_card_num,
		error_card_password,
		web_page_error,
		restart_then_refresh,
		refresh,
		turn_off,
		turn_on,
		wait_for_wifi_opt,
		wait_for_data_connect,
		flight_mode_forbid_data,
		recharge_pay,
		congratulate_pay_succeed,
		order_submitted,
		order_on_handling,
		order_submitted_tip,
		continue_recharge,
		continue_buy,
		back_to_game,
		exchange_gold_succeed,
		account,
		purchase,
		price_in_yuan,
		order_num,
		recharge_illustration,
		order_account,
		recharge_ammount,
		recharge_mode,
		recharge_record_ammount,
		pay_result,
		pay_succeed,
		pay_fail,
		pay_cancel,
		pay_fail_info,
		pay_fail_info_order,
		pay_fail_repeate_order,
		no_recharge_record,
		product_entry,
		you_has_exchanged,
		recharge_center,
		liang_silver,
		order_submitted_query_record_later,
		wrong_custom_amount,
		please_select,
		face_value,
		exchange_from_360_coin,
		exchange_from_renminbi,
		recharge_record,
		pay_mobile_card_tip,
		payment_amount_with_money,
		payment_product_name,
		payment_user_name,
		pay_login_tip,
		pay_login_expiry,
		pay_login_account_invalid,
		pay_login_name_can_not_be_empty,
		pay_login_name_or_pwd_error,
		pay_login_too_times,
		pay_login_success,
		pay_login_fail,
		pay_login_user_name_tip,
		pay_login_user_pwd_tip,
		pay_login_user_name_hint_tip,
		pay_login_user_pwd_hint_tip,
		pay_login_memory_pwd,
		pay_login_forget_pwd,
		pay_qr_register_txt,
		pay_login_txt,
		pay_security_code_tip,
		pay_security_code_hint_tip,
		pay_click_security_code_tip,
		pay_security_code_error,
		pay_find_password_tip,
		pay_iknow_btn,
		pay_username_or_password_null,
		
		/**
		 * This group covers recharge records, card-recharge errors and exchange results. The
		 * pay_errorcode_ keys differ only by the number in their names.
		 */
		find_pwd_title, //找回密码
		reg_phone_account,    //帐号：
		reg_phone_pwd,         //初始密码：
		reg_phone_set_pwd_tip,//为方便您记忆，可输入新密码
		my_pay_record_text,      //我的充值记录
		pay_success_record,//成功
		pay_fail_record, //未成功
		pay_all_record,          //全部
		pay_succeed_tip,//您已成功充值%1$s元，兑换了%2$s%3$s。
		pay_failed_tip,        //充值未成功,
		pay_zfb_tips,
		pay_mobile_card_tips,
		pay_qihoo_card_tips,
		pay_qihoo_bi_tips,
		pay_jcard_tips,
		/**
		 * The numbers here are part of the constant names only. Lookup goes by constant, and
		 * nothing in this class turns a numeric result into one of these keys.
		 */
		pay_errorcode_19,
		pay_errorcode_18,
		pay_errorcode_17,
		pay_errorcode_16,
		pay_errorcode_15,
		pay_errorcode_1014,
		pay_errorcode_10119,
		pay_errorcode_prefix,
		input_integer, //"请输入整数"
		security_code_tip,
		denomination_tip,
		congratulate_exchange_succeed,
		
		/**
		 * The values for these three titles begin with two spaces. getString returns them
		 * unchanged, so the spacing reaches whatever displays them.
		 */
		page_title_reg,            // 360帐号注册
		page_title_contract,    // 360用户服务协议
		page_tile_experience,   // 体验改进计划
		
		/**
		 * Registration keys. The reg_name_* and reg_account_* texts overlap; for example,
		 * reg_name_vacant and reg_account_vacant both map to 帐号不能为空. The reg_username_* keys near
		 * the end repeat the reg_name_* checks with 用户名 in place of 帐号.
		 */
		reg_btn,			//立即注册		
		reg_cancle,			//取消注册
		reg_phone_tab,		//手机号注册
		reg_name_tab,		//帐号注册
		reg_show_pwd , 		//显示密码
		reg_user_contract,  //360用户服务协议
		reg_approve_contract, //您尚未同意360用户服务协议和体验改进计划
		reg_user_experience,        //体验改进计划
		reg_back_check,         //返回勾选
		reg_back_login,         // 返回登录
		reg_name_hint,  // "数字字母组合",
		reg_name_used,         //帐号已经被使用
		reg_name_vacant,       //帐号不能为空
		reg_name_invalid,      //帐号包含不适当内容
		reg_name_empty,        //请输入帐号
		reg_name_too_short,    //帐号太短，请使用%1$s位以上字符
		reg_name_too_long,     //帐号太长，请使用%1$s位以内字符
		reg_name_only_digit,   //帐号不能为纯数字
		reg_name_start_360U,   //帐号不能以 360U开头
		reg_name_with_special, //帐号不能包含特殊字符
		reg_name_have_chinese, //帐号不能包含中文
		reg_mail_format,       //邮箱格式错误
		reg_mail_too_long,     //邮箱帐号，请使用%1$s位以内字符
		reg_account_process,   // 正在创建帐号
		reg_account_vacant,    //帐号不能为空
		reg_account_type,      //帐号类型不合法
		reg_account_length,    //帐号长度不合法
		reg_account_invalid,   //帐号不合法
		reg_account_used,      //帐号已存在
		reg_pwd_hint,
		reg_pwd_invalid,       //密码不合法
		reg_pwd_empty,         //请输入密码
		reg_pwd_poor,          //密码过于简单，安全级别太低
		reg_pwd_too_short,     //密码太短，请使用%1$s位以上字符
		reg_pwd_too_long,      //密码太长，请使用%1$s位以内字符
		reg_req_source,        //请求来源不合法
		reg_encryption_invalid,//加密方式不合法
		reg_mid_invalid,       //客户端产品标示mid不合法
		reg_network_error,     //网络错误，注册失败
		reg_success,           //注册成功：%1$s
		reg_phone_tips1,        //将使用当前手机号码作为您的360帐号
		reg_phone_tips2,        //将用您的手机发送验证短信
		reg_phone_invalid,      //网络请求超时
		reg_sms_send_fail,      //短信发送失败
		reg_phone_inuse,        //手机号已使用
		reg_phone_no_sim,       //未检测到SIM卡
		reg_phone_success,      //注册成功
		reg_start_game,                  //进入游戏
		reg_setpwd_start_game,   //设置密码并进入游戏
		reg_set_pwd_fail,                 //设置密码失败
		reg_set_pwd_process,      //正在设置密码
		reg_phone_used_dlg_tip,   //若忘记密码，可在此处重置密码
		reg_phone_used_dlg_title, //手机号已被注册过，可直接进入游戏
		reg_resetpwd_start_game,  //重置密码并进入游戏
		reg_phone_used_pwd,         //密码：
		reg_phone_used_start_game,
		reg_verify_need,         // "连续注册过多，请输入验证码"
		reg_verify_error,        // 验证码不合法
		ssl_error_msg,           //SSL认证失败，请检查手机日期。
		not_ask_intall_again,    //不再提示
		ask_install_title,       //安装
		ask_install_message,     //为保障您的帐号安全，请安装360帐号安全登录器
		ask_update_message,      //检测到安全登录器有更新\n立即安装？
		install_failed_cos_io,
		login_ongoing,//正在登录……
		switch_account,//切换帐号
		user360,//360帐号
		welcome, //,欢迎您！
		mail_choice_title,
		kefu_email_tips,   //客服邮箱
		kefu_email,
		feedback_tips,     //进入反馈页面
		feedback_tips2,
		feedback_label,
		/**
		 * Real-name registration screen. The two _hint keys hold sample inputs shown in empty
		 * fields, not instructions.
		 */
		real_name_reg_logo_tip, //360手机游戏实名注册
		real_name_reg_btn,//进入游戏
		real_name_reg_tip,//根据《网游游戏管理暂行办法》，手机游戏用户需使用有效身份证进行实名注册。
		real_name_reg_name_tip,//姓	名：
		real_name_reg_id_number_tip,//身份证：
		real_name_reg_name_hint,//张三
		real_name_reg_id_number_hint,//123456789012345678
		real_name_reg_name_input_right_name, // 请输入正确的姓名
		real_name_reg_id_number_input_right_number, //"请输入正确身份证号"
		real_name_reg_account_process,// 正在实名注册
		quit_alert_title,	//"退出"
		quit_game_btn,		//"退出"
		cancel_quit_btn,	//"取消"
		quit_alert_txt,		//"您确定要退出游戏吗？"
		quit_bbs_browser_title,//"选择浏览器"
		real_name_reg_id_number_invalid, // 身份证校验未通过
		pay_login_parent_guardianship_tip,//未成年人家长监护工程
		reg_user_experience_join,//"参加用户体验改进计划"
		qib_balance_label,			//"360币余额："
		qib_balance_not_enough,		//"余额不足"
		qib_query_success,			//"余额查询成功"
		qib_query_fail,				//"余额查询失败，请稍后再试"
		choice_tips,//"请选择要使用的应用程序："
		go_back,//"返回",
		no_choice_tips,//;"没有可用的应用程序"
		time_out,//"请求超时，请稍后再试～"
		note_tips,// "说明："
		io_exception,//"请求失败，请稍后再试～"
		ssl_exception,//= "连接服务器失败，请正确设置手机日期后重试"
		confirm_tips,
		apn_wap_tips,// = "wap接入点异常，请切换网络至net接入点" 
		card_money_choice,
		/**
		 * Phone binding and SMS-code keys. Several of these share text with keys in the
		 * find-password, reset-password and use-other-phone groups, but each is a separate map
		 * entry.
		 */
		send,//="发送"
		invite_sms,//="邀请短信"
		phone_number,//="手机号："
		verify_phone_number_title,//="绑定手机号"
		verify_phone_number_message,//="绑定手机号可以找到更多好友，还能用于找回密码哦~"
		verify_phone_number_hint,  //="用于接收验证短信"
		verify_phone_number_action,   //="验证手机号"
		verify_phone_number_progress,  //="正在验证手机号......"
		sms_code,                  //= "验证码："
		verify_sms_code_title,//="验证手机号"
		verify_sms_code_message, //="已向您的手机发送短信验证码，邮递员已经在路上了哦..."
		verify_sms_code_hint,  //="输入验证码"
		verify_sms_code_action,  //="立刻绑定手机"
		verify_sms_code_progress, //="手机号绑定成功！"
		verify_sms_code_refresh, //="重新获取"
		error_empty_phone_number, //="请输入手机号"
		error_empty_sms_code, //="请输入验证码"
		error_invaid_phone_number, //="手机号无效，请重新输入"
		error_invaid_phone_number_len, //="手机号长度不正确"
		error_invaid_sms_code, //="验证码输入不正确"
		error_invaid_sms_code_len, //="验证码长度不正确"
		error_timeout,//="请求超时"
		error_invaid_sms_code_server,//="短信验证码错误"
		error_empty_sms_code_server,//="短信验证码不能为空"
		error_try_sms_code_too_more_server,//="验证码错误次数过多，请改天再试"
		login_success,//="登录成功!"
		find_pwd_tip_1,//="您可以通过手机或电脑"
		find_pwd_url,//="访问account.example找回密码"
		find_pwd_tip_2,//="您也可以通过以下方式联系我们"
		find_pwd_email,//="客服邮箱：support@service.example"
		find_pwd_input_tip1_1,//="已绑定手机号，通过手机验证找回"
		find_pwd_input_tip1_2,//="抱歉，帐号不存在，您可以立即抢注或核对后重新输入账号"
		find_pwd_input_tip1_3,//="抱歉，帐号不存在，请核对后重新输入账号"
		find_pwd_input_edit_hint,//="请输入帐号/绑定的手机号"
		find_pwd_input_edit_txt,//="帐号："
		find_pwd_input_btn_txt,//="验证身份"
		find_pwd_input_tip2,//="未绑定手机号，通过其它方式找回"
		reg_wait_sms_tip,//="已向您的手机发送短信验证码，邮递员已经在路上了哦..."
		reg_wait_sms_edit_code_txt,//="验证码："
		reg_wait_sms_refetch_btn_txt,//="重新获取"
		reg_wait_sms_btn_txt,//="立即注册"
		reset_pwd_sms_send,//="已向您的手机发送短信验证码"
		reset_pwd_sms_code_input_hint,//="输入验证码"
		reset_pwd_refetch_btn_txt,//="重新获取"
		reset_pwd_newpwd_txt,//="新密码："
		reset_pwd_newpwd_hint,//="6-20个字符，区分大小写"
		reset_pwd_btn_txt,//="重置密码并进入游戏"
		reset_pwd_sms_code_getted_txt,//已自动为您获取了验证码
		use_other_phone_tip,//"您可以使用其它手机号进行注册"
		use_other_phone_tip2,//="使用手机号注册可以找到更多好友"
		use_other_phone_edit_txt,//="手机号："
		use_other_phone_edit_hint,//="用于接收验证短信"
		use_ohter_phone_btn,//="验证身份"
		use_other_phone_second_choice,//="您也可以用用户名注册"
		/**
		 * The serverret_ keys partly repeat texts stored under other keys. For example,
		 * serverret_smscode_wrong and error_invaid_sms_code_server both map to 短信验证码错误, so
		 * switching between them changes no visible wording.
		 */
		serverret_account_disabled,//="帐号被封禁，请改天再试"
		serverret_account_invalid,//="该帐号已经失效"
		serverret_phonenum_empty,//="手机号不能为空"
		serverret_phone_length,//="手机号长度不合法"
		serverret_login_failed,//="登录失败"
		serverret_account_empty,//="帐号不能为空"
		serverret_account_length,//="帐号长度不合法"
		serverret_account_not_exist,//="帐号不存在"
		serverret_pwd_set_toomuch_times,//="重设密码次数过多，请改天再试"
		serverret_smscode_empty,//="短信验证码不能为空"
		serverret_smscode_wrong,//="短信验证码错误"
		serverret_smscode_wrong_toomuch_times,//="验证码错误次数过多，请改天再试"
		serverret_phonenum_invilad,//="手机号无效,请重新输入"
		serverret_account_has_phonenum,//="360帐号已经绑定过手机号了"
		serverret_phonenum_bind_other_account,//="手机号已绑定至其它360帐号"
		serverret_resetpwd_toomuch_times,//="重设密码次数过多，请改天再试"
		serverret_sms_send_toomuch_times,//="同一手机当天发送短信次数超限"
		serverret_account_format_wronge,//="帐号不合法"
		serverret_autch_wronge_toomuch_times,//="验证码错误次数过多，请稍后重试"
		/**
		 * Nickname and avatar messages. The _success entries sit among the errtip keys, but the
		 * key, not its prefix, decides the text returned.
		 */
		profile_modify_nickname_errtip_success,//="修改成功"
		profile_modify_nickname_errtip_name_empty,//="昵称不能为空"
		profile_modify_nickname_errtip_name_no_user,//="用户不存在"
		profile_modify_nickname_errtip_name_invailed,//="昵称包含不适当内容"
		profile_modify_nickname_errtip_name_used,//="昵称已被使用"
		profile_modify_nickname_errtip_name_alldigtal,//="昵称不能全部是数字"
		profile_modify_nickname_errtip_name_360U,//="昵称不能以360U开头"
		profile_modify_nickname_errtip_name_specialCode,//="昵称不能包含特殊字符"
		profile_modify_nickname_errtip_authentication_fail,//="用户验证失败需重新登录"
		profile_modify_nickname_errtip_name_too_long,//="昵称过长（超过14个字符、7个汉字）"
		profile_modify_nickname_errtip_name_too_short,//="昵称过短（少于2个字符）"
		profile_modify_nickname_errtip_modified_fail,//="网络错误，无法修改昵称"
		profile_modify_nickname_errtip_modified_more,//="帐号信息修改次数超限，请改天再试"

		profile_modify_headshot_errtip_success,//="修改成功"
		profile_modify_headshot_errtip_authentication_fail,//= "用户验证失败需重新登录"
		profile_modify_headshot_errtip_no_file,//= "没有上传图片"
		profile_modify_headshot_errtip_size_error,//= "头像尺寸不正确"
		profile_modify_headshot_errtip_format_error,//= "只支持jpg、png格式头像"
		profile_modify_headshot_errtip_image_file_error,//= "图片资源文件错误"
		profile_modify_headshot_errtip_size_overflow,//= "图片最大允许3M"
		profile_modify_headshot_errtip_upload_fail,//= "网络错误，无法修改头像"
		profile_modify_headshot_errtip_file_null,//= "修改头像失败"
		profile_modify_headshot_errtip_upload_more,//= "帐号信息修改次数超限，请改天再试"
		profile_modify_headshot_toast_no_gallery,//= "对不起，您的手机没有安装图库"
		profile_modify_headshot_toast_no_thumbnail,//= "截取头像失败"
		profile_upload_ongoing,//= "正在保存头像......"
		profile_take_picture,//= "马上拍照"
		profile_native_album,//= "本地相册"
		profile_btn_save,//= "确定"
		profile_recommend_pic,//= "推荐\n头像"
		/**
		 * One-key login, Weibo binding and friend-finding dialogs. Several values contain \n, so
		 * they span more than one line in a multi-line view.
		 */
		login_onekey_first_title,//= "立即进入"
		login_onekey_second_title,//= "将发送短信验证身份，手机号即帐号"
		login_onekey_second_title2,//= "将使用当前手机号作为帐号登录"
		login_onekey_other_title,//= "使用其它帐号登录"
		login_onekey_first_title_nogame,//= "一键登录"
		login_onekey_other_title_nogame,//= "使用已有帐号登录"
		login_onekey_weibo_account, //微博帐号登录
		login_onekey_other_account,//360已有帐号登录
		phone_check_failed,//： "手机号验证失败"
		reg_quick_register,   //快速注册
		weibophone_bind_tip, //，"将手机号与微博帐号绑定，\n以后就能一键登录任意360游戏啦！"
		weibophone_bind_tip2,//= "将发送短息验证身份，通信费由运营商收取"
		weibophone_bind_onkeybind,//= "一键绑定"
		weibophone_bind_running,//= "正在绑定手机号..."
		weibophone_bind_running2,//= "正在创建微博账号..."
		weibophone_bind_login,//= "正在登录..."
		weibobindshadow_iknow,//= "知道了"
		weibobindshadow_tip,//= "将为您自动创建一个与微博帐号绑定\n的360账号，您以后可以直接用微博\n帐号登录360任意产品"
		user_sinaweibo,//：微博帐号
		login_weibo_account ,//= "微博帐号登录"
		access_contacts_dlg_title,//= "查找通讯录中的朋友"
		access_contacts_dlg_content,//= "允许读取通讯录，就能找到通讯录中在玩的朋友并邀请他们哦！"
		bind_weibo_dlg_title,//= "查找新浪微博中的朋友"
		bind_weibo_dlg_content,//= "绑定后可以帮你找到微博互粉的朋友，邀请朋友就能获得奖励哦！"
		weibo_expire_dlg_title,//= "新浪微博登录已过期"
		weibo_expire_dlg_text,//= "现在我们无法获取您的互粉好友，您需要重新登录微博帐号！"
		/**
		 * The floating-window keys cover menu item labels and the outcome of saving a screenshot
		 * to the SD card.
		 */
		floatwnd_menu_bbs_text,//= "游戏论坛"
		floatwnd_menu_service_text, //= "客服系统"
		floatwnd_menu_score_rank_list_text,//= "好友排行"
		floatwnd_menu_invite_friend_text,//= "邀请好友"
		floatwnd_menu_message_text,//= "邀请消息"
		floatwnd_menu_close_text,//= "隐藏图标"
		floatwnd_menu_sharesnapshot_text,//= "截屏分享"
		floatwnd_sd_card_not_exist,//="SD卡不存在!"
		floatwnd_sd_card_is_full,//="SD卡空间不足!"
		floatwnd_save_picture_success,//="截图成功保存至："
		floatwnd_save_picture_fail,//="截图保存失败!"
		floatwnd_context_wrong_tip,//= "保存失败!"
		/**
		 * Forum header and post-composer keys. The three length tips take their limit through
		 * %1$s.
		 */
		bbs_header_title,//= "  360论坛"
		topic_header_title,  // "  发帖到游戏论坛",
		topic_user_name_hint, // "先给自己取个用户名吧",
		topic_title_hint,   //"请输入帖子的标题",
		topic_content_hint,    // "说点什么吧~",
		topic_post_btn,       //"发表帖子",
		topic_change_img_btn, //"更换图片",
		topic_del_img_btn,     //"删除图片",
		topic_view_btn,        //"去看看",
		topic_retry_btn,       //"再试一次",
		topic_posting_tips , //"发送中",
		topic_post_success_tips, //"发帖成功",
		topic_post_fail_tips,    //发帖失败"
		topic_post_fast_tips,//"您的操作过于频繁，请休息片刻",
		topic_title_empty_tips,  //"帖子的标题不能为空",
		topic_title_too_long_tips,   // "帖子的标题不能超出%1$s个字符",
		topic_content_empty_tips,//"帖子的内容不能为空",
		topic_content_too_short_tips,    //"帖子的内容不能低出%1$s个字符",
		topic_content_too_long_tips,     //"帖子的内容不能超出%1$s个字符",
		topic_img_over_limit_tips, //"请选择5MB以内的截图，进行上传",
		topic_img_open_failed_tips, //"您选择的截图可能太大了，无法打开",
		topic_img_not_exist_tips,  //"您选择的截图不存在或无法打开",
		topic_img_type_error_tips, //"请选择|.jpg|.jpeg|.gif|.png|格式截图，进行上传"
		query_user_info,
		pay_login_not_exist,// "用户不存在",
		name_set_tips,   //"用户名是360身份的展示，一经确认，不可修改",
		name_setting_tips,    //"正在设置用户名,请稍候...",
		suggest_name_none_tips, //"用户名已被占用",
		name_set_error,    //"设置用户名失败，请稍后重试",
		app_choice_tips,//"请选择应用程序："
		no_app_choice_tips,//= "没有可用的应用程序"
		pay_login_username_can_not_be_empty, //"用户名不能为空"
		reg_username_hint,
		reg_username_used, //        用户名已经被使用
		reg_username_vacant,     //  用户名不能为空
		reg_username_invalid,      //  用户名包含不适当内容
		reg_username_empty,        //  请输入用户名
		reg_username_too_short,    //  用户名太短，请使用%1$s位以上字符
		reg_username_too_long,     //  用户名太长，请使用%1$s位以内字符
		reg_username_only_digit,   //  用户名不能为纯数字
		reg_username_start_360U,   //  用户名不能以 360U开头
		reg_username_with_special, //  用户名不能包含特殊字符
		/**
		 * pay_proceeding, unknown_error and bind_phone_comment2 are standalone messages. The
		 * sms_pay_ keys that follow are the texts for SMS payment.
		 */
		pay_proceeding,            //支付处理中
		unknown_error,             //未知错误
		bind_phone_comment2,       //绑定手机号，保护帐号安全
		sms_pay_sms_please_set_params, //请设置短信支付参数
		sms_pay_sms_only_support_fixed_amount, //短信支付仅支持固定金额
		sms_pay_sms_please_add_white, //请将本应用加入短信白名单
		sms_pay_sms_not_work_on_air_mode, //飞行模式下无法使用短信支付
		sms_pay_sms_only_support_cmcc, //短信支付仅支持中国移动用户
		
	};
	
	/**
	 * Shared table from StringKey to its text. It is a raw HashMap, so get returns Object and
	 * getString casts it. Every value stored in the static block is a String literal, so that cast
	 * holds for each key put there. The field is private and final and is assigned only in the
	 * static block, so the reference never changes after class initialization.
	 */
	private final static HashMap messageMap;
	
	/**
	 * Returns the stored text by a plain map lookup, with no formatting. A key with no entry, or a
	 * null key, yields null rather than an exception, so code that shows the result directly has
	 * to expect that. Placeholders come back unfilled: reg_pwd_hint is returned as %1$s-%2$s个字符,
	 * and String.format with 6 and 20 turns it into 6-20个字符.
	 */
	public static String getString(StringKey key) {
		return (String) messageMap.get(key);
	}
	
	/**
	 * Runs once during class initialization, which finishes before getString can run, so every
	 * lookup sees the filled map. A later put for the same key replaces the earlier one, so the
	 * last put decides the text. Apart from that, the order of puts has no effect, because lookups
	 * go by key.
	 */
	static
	{
		// Created once with default capacity; it grows as the several hundred entries below are
		// added. Nothing in this class writes to it after this block.
		messageMap = new HashMap();
		messageMap.put(StringKey.op_success, "操作成功");
		messageMap.put(StringKey.go_back, "返回");
		messageMap.put(StringKey.page_title_reg, "  360帐号注册");
		messageMap.put(StringKey.page_title_contract, "  360用户服务协议");
		messageMap.put(StringKey.order_num_achieve_fail, "获取订单号失败");
		messageMap.put(StringKey.pay_on_going, "正在支付");
		messageMap.put(StringKey.confirm, "确定");
		messageMap.put(StringKey.confirm_tips, "您确定吗？");
		messageMap.put(StringKey.checking_safty_pay_ver, "正在检测安全支付服务版本");
		messageMap.put(StringKey.install_hint, "安装提示");
		// The \n\n leaves an empty line between the explanation and the 点击确定 prompt when shown in
		// a view that keeps line breaks.
		messageMap.put(StringKey.alipay_install_hint, "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。");
		messageMap.put(StringKey.unionpay_install_hint, "获取支付控件失败，请先安装银联安全支付控件~");
		messageMap.put(StringKey.cancel, "取消");
		messageMap.put(StringKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");
		messageMap.put(StringKey.loading, "加载中……");
		messageMap.put(StringKey.loading_tip, "努力加载中，请稍候……");
		messageMap.put(StringKey.loading_error_tips, "加载失败了，请稍后再试");
		messageMap.put(StringKey.exit_confirm, "您确认要退出登录?");
		messageMap.put(StringKey.waiting_for_recharge, "正在处理中 ，请稍候……");
		messageMap.put(StringKey.retry_for_recharge, "充值未成功，请重试……");
		messageMap.put(StringKey.retry_for_recharge_order, "充值未成功，请返回游戏重新下单");
		messageMap.put(StringKey.amount_format_fail, "支付金额不能被正确格式化！");
		messageMap.put(StringKey.amount_wrong, "金额有误！");
		messageMap.put(StringKey.game, "游    戏：");
		messageMap.put(StringKey.payment_info, "支付信息");
		messageMap.put(StringKey.user_name, "帐号：");
		messageMap.put(StringKey.commodity, "商    品：");
		messageMap.put(StringKey.warm_hint_by_360, "360温馨提示:");
		messageMap.put(StringKey.payment_info_confirm, "为了保证账户安全，请确认支付信息");
		messageMap.put(StringKey.payment_amount, "支付金额:");
		messageMap.put(StringKey.yuan, "元");
		messageMap.put(StringKey.pay_by_alipay, "支付宝支付");
		messageMap.put(StringKey.pay_by_unionpay, "银联支付");
		messageMap.put(StringKey.pay_by_credit_card, "信用卡快捷支付");
		messageMap.put(StringKey.pay_by_360_coin, "360币支付");
		messageMap.put(StringKey.pay_by_recharge_card, "充值卡支付");
		// These pay_*_tips entries are stored beside the payment-method labels even though their
		// keys are declared later in the enum. Where a put sits in this block does not affect
		// lookup.
		messageMap.put(StringKey.pay_zfb_tips, "请确认支付信息后，到支付宝支付");
		messageMap.put(StringKey.pay_mobile_card_tips, "支持移动、联通、电信充值卡，卡内余额将充入您的360帐号中");
		messageMap.put(StringKey.pay_qihoo_card_tips, "卡内余额将充入您的360帐号中");
		messageMap.put(StringKey.pay_qihoo_bi_tips, "请确认支付信息后，到支付中心支付");
		messageMap.put(StringKey.pay_jcard_tips, "为了保证账户安全，请确认支付信息");
		messageMap.put(StringKey.going_to_payment_center, "正在前往支付中心，请稍候……");
		messageMap.put(StringKey.other_amount, "其它金额：");
		messageMap.put(StringKey.tap_to_input, "点击输入");
		messageMap.put(StringKey.coin, "个币");
		messageMap.put(StringKey.min_amount, "最小金额：");
		messageMap.put(StringKey.max_amount, "最大金额：");
		messageMap.put(StringKey.denomination_tip, "面　　额：");
		messageMap.put(StringKey.card_num, "卡　　号：");
		messageMap.put(StringKey.password, "密码：");
		messageMap.put(StringKey.reinput_card_num, "请输入卡号");
		messageMap.put(StringKey.reinput_card_password, "请输入密码");
		messageMap.put(StringKey.error_card_num, "卡号错误，请重新输入");
		messageMap.put(StringKey.error_card_password, "密码错误，请重新输入");
		messageMap.put(StringKey.web_page_error, "您访问的页面好像出错了！");
		messageMap.put(StringKey.restart_then_refresh, "重新启动网络再刷新试试：");
		messageMap.put(StringKey.refresh, "刷新");
		messageMap.put(StringKey.turn_off, "关闭");
		messageMap.put(StringKey.turn_on, "开启");
		// Formatting this with the turn_on text 开启 gives 正在开启Wifi,请稍候..., and with the turn_off
		// text 关闭 it gives 正在关闭Wifi,请稍候.... wait_for_data_connect on the next line takes its
		// argument the same way.
		messageMap.put(StringKey.wait_for_wifi_opt, "正在%1$sWifi,请稍候...");
		messageMap.put(StringKey.wait_for_data_connect, "正在%1$s数据连接,请稍候...");
		messageMap.put(StringKey.flight_mode_forbid_data, "飞行模式无法操作数据连接...");
		messageMap.put(StringKey.recharge_pay, "充值支付");
		messageMap.put(StringKey.congratulate_pay_succeed, "恭喜您已支付成功！");
		messageMap.put(StringKey.order_submitted, "订单已提交！");
		messageMap.put(StringKey.order_on_handling, "系统正在处理您的订单请求，请稍后查看到账情况。");
		messageMap.put(StringKey.order_submitted_tip, "系统正在处理您的订单请求，到账时间约为1-2分钟，请稍后到充值记录或应用中查看到账情况。");
		messageMap.put(StringKey.continue_recharge, "继续充值");
		messageMap.put(StringKey.continue_buy, "继续购买");
		messageMap.put(StringKey.back_to_game, "返回游戏");
		// One placeholder for the amount, with the unit fixed in the text: formatting with 100
		// gives 您已经成功兑换了100两黄金. liang_silver, by contrast, is a separate key holding only a unit.
		messageMap.put(StringKey.exchange_gold_succeed, "您已经成功兑换了%1$s两黄金");
		messageMap.put(StringKey.account, "用户：");
		messageMap.put(StringKey.purchase, "购买：");
		messageMap.put(StringKey.price_in_yuan, "金额：");
		messageMap.put(StringKey.order_num, "订单号：");
		messageMap.put(StringKey.recharge_illustration, "充值说明");
		messageMap.put(StringKey.order_account, "订单帐号：");
		messageMap.put(StringKey.recharge_ammount, "充值金额：");
		messageMap.put(StringKey.recharge_mode, "充值方式：");
		messageMap.put(StringKey.recharge_record_ammount, "金额：");
		messageMap.put(StringKey.pay_result, "支付结果");
		messageMap.put(StringKey.pay_succeed, "成功");
		messageMap.put(StringKey.pay_fail, "未成功");
		messageMap.put(StringKey.pay_fail_info, "支付失败，请重试......");
		messageMap.put(StringKey.pay_fail_info_order, "支付失败，请返回游戏重新下单");
		messageMap.put(StringKey.pay_fail_repeate_order, "订单已失效，请返回游戏重新下单");
		messageMap.put(StringKey.pay_cancel, "支付取消");
		messageMap.put(StringKey.no_recharge_record, "暂无充值记录");
		messageMap.put(StringKey.product_entry, "商品：");
		messageMap.put(StringKey.you_has_exchanged, "您已经兑换了");
		messageMap.put(StringKey.recharge_center, "360支付");
		messageMap.put(StringKey.liang_silver, "两银子");
		messageMap.put(StringKey.order_submitted_query_record_later, "订单已提交，请稍后查询充值记录结果！");
		messageMap.put(StringKey.wrong_custom_amount, "自定义金额有误，请重新输入");
		messageMap.put(StringKey.please_select, "请选择");
		messageMap.put(StringKey.face_value, "面值：");
		// Both values start right after where a number would go, so they read correctly only after
		// an amount. For example, 10 followed by 个360币可兑换 gives 10个360币可兑换.
		messageMap.put(StringKey.exchange_from_360_coin, "个360币可兑换");
		messageMap.put(StringKey.exchange_from_renminbi, "元人民币可兑换");
		messageMap.put(StringKey.recharge_record, "充值记录");
		messageMap.put(StringKey.pay_mobile_card_tip, "支持移动、联通、电信充值卡");
		// Each of these three templates takes one argument: payment_amount_with_money with 6.00
		// gives 支付金额:6.00元. The product and user templates put their label in front of the single
		// argument in the same way.
		messageMap.put(StringKey.payment_amount_with_money, "支付金额:%1$s元");
		messageMap.put(StringKey.payment_product_name, "商品：%1$s");
		messageMap.put(StringKey.payment_user_name, "用户：%1$s");
		messageMap.put(StringKey.card_money_choice, "请选择充值卡面值");
		messageMap.put(StringKey.pay_login_success, "登录成功");
		messageMap.put(StringKey.pay_login_fail, "登录失败");
		messageMap.put(StringKey.pay_login_account_invalid, "帐号不可登录");
		messageMap.put(StringKey.pay_login_expiry, "用户会话已过期，请重新登录");
		messageMap.put(StringKey.pay_login_name_can_not_be_empty, "帐号不能为空");
		messageMap.put(StringKey.pay_login_name_or_pwd_error, "帐号或密码不正确");
		messageMap.put(StringKey.pay_login_too_times, "密码错误次数过多，请改天再试");
		messageMap.put(StringKey.pay_login_tip, "360帐号登录");
		// These login labels end in an ASCII colon, while user_name and find_pwd_input_edit_txt
		// end in a full-width colon. The two colons are different characters and render at
		// different widths.
		messageMap.put(StringKey.pay_login_user_name_tip, "帐号:");
		messageMap.put(StringKey.pay_login_user_name_hint_tip, "用户名/手机号/邮箱");
		messageMap.put(StringKey.pay_login_user_pwd_tip, "密码:");
		messageMap.put(StringKey.pay_login_user_pwd_hint_tip, "密码");
		messageMap.put(StringKey.pay_login_memory_pwd, "记住密码");
		messageMap.put(StringKey.pay_login_forget_pwd, "找回密码");
		messageMap.put(StringKey.pay_qr_register_txt, "手机号一键注册");
		messageMap.put(StringKey.pay_login_txt, "立即登录");
		messageMap.put(StringKey.pay_security_code_tip, "验证码:");
		messageMap.put(StringKey.pay_security_code_hint_tip, "请输入验证码");
		messageMap.put(StringKey.pay_click_security_code_tip, "点击验证码,换一张");
		messageMap.put(StringKey.pay_security_code_error, "验证码错误");
		// The bullet characters and \n\n breaks make this lay out as two bullet lines separated by
		// an empty line in a multi-line view.
		messageMap.put(StringKey.pay_find_password_tip, "• 您可以访问account.example找回密码\n\n• 您也可以通过以下方式联系我们");
		messageMap.put(StringKey.pay_iknow_btn, "知道了");
		messageMap.put(StringKey.pay_username_or_password_null, "帐号或密码不能为空");
		
		messageMap.put(StringKey.find_pwd_title,"找回密码");
		// reg_phone_account, like reg_phone_used_pwd further down, pads two characters with
		// full-width spaces to match the width of 初始密码：.
		messageMap.put(StringKey.reg_phone_account,	"帐　　号：");
		messageMap.put(StringKey.reg_phone_pwd,		    "初始密码：");
		messageMap.put(StringKey.reg_phone_set_pwd_tip,	"为方便您记忆，可输入新密码");
		messageMap.put(StringKey.my_pay_record_text,	"我的充值记录：");
		messageMap.put(StringKey.pay_success_record,	"成功");
		messageMap.put(StringKey.pay_fail_record,		"未成功");
		messageMap.put(StringKey.pay_all_record,		"全部");
		// Three placeholders: with 10, 100 and the coin text 个币, the result is 您已成功充值10元，兑换了100个币。
		// The second and third arguments sit next to each other with nothing between them, so any
		// spacing has to come from the arguments.
		messageMap.put(StringKey.pay_succeed_tip,	"您已成功充值%1$s元，兑换了%2$s%3$s。");
		messageMap.put(StringKey.pay_failed_tip,		"充值未成功,");
		messageMap.put(StringKey.pay_errorcode_19,	"正在处理中，请不要重复提交。");
		messageMap.put(StringKey.pay_errorcode_18,	"已扣费，游戏正在发货中，若有疑问请联系游戏客服。");
		messageMap.put(StringKey.pay_errorcode_17,	"已使用过，请到游戏中查询到账情况。");
		messageMap.put(StringKey.pay_errorcode_16,	"充值未成功，请稍后再试。");
		messageMap.put(StringKey.pay_errorcode_15,	"已使用过，请换张卡试试吧。若您之前已使用该卡成功充值，请到游戏中查询到账情况。");
		messageMap.put(StringKey.pay_errorcode_1014,	"卡号密码验证失败，请稍后再试。");
		messageMap.put(StringKey.pay_errorcode_10119,	"目前不支持该面值的充值卡。");
		// Wraps another message around a second value. Formatting with 充值未成功，请稍后再试。 and 1234 gives
		// 充值未成功，请稍后再试。(尾号:1234). The brackets and colon here are ASCII, unlike most labels in this
		// block.
		messageMap.put(StringKey.pay_errorcode_prefix,	"%1$s(尾号:%2$s)");
		messageMap.put(StringKey.input_integer, "请输入整数");
		messageMap.put(StringKey.security_code_tip, "验证码不能为空");
		messageMap.put(StringKey.congratulate_exchange_succeed,	"恭喜您已成功兑换");
		
		messageMap.put(StringKey.reg_btn, "立即注册");
		messageMap.put(StringKey.reg_cancle, "取消注册");
		messageMap.put(StringKey.reg_phone_tab, "手机号注册");
		messageMap.put(StringKey.reg_name_tab, "帐号注册");
		messageMap.put(StringKey.reg_show_pwd, "  显示密码");
		messageMap.put(StringKey.reg_user_contract, " 360用户服务协议");
		// Contains HTML line breaks and a font tag with a colour. It shows as intended only
		// through an HTML-aware renderer; shown as plain text, the tags appear literally.
		// reg_success below has the same form.
		messageMap.put(StringKey.reg_approve_contract, "<br/><font color='#ddaa00'>您尚未同意360用户服务协议和体验改进计划</font><br/>");
		messageMap.put(StringKey.reg_back_check, "返回勾选");
		messageMap.put(StringKey.reg_back_login, "返回登录");
		messageMap.put(StringKey.reg_name_empty, "请输入帐号");
		messageMap.put(StringKey.reg_name_used, "帐号已经被使用");
		messageMap.put(StringKey.reg_name_vacant, "帐号不能为空");
		messageMap.put(StringKey.reg_name_invalid, "帐号包含不适当内容");
		messageMap.put(StringKey.reg_name_too_long, "帐号太长，请使用%1$s位以内字符");
		messageMap.put(StringKey.reg_name_too_short, "帐号太短，请使用%1$s位以上字符");
		messageMap.put(StringKey.reg_name_only_digit, "帐号不能为纯数字");
		messageMap.put(StringKey.reg_name_start_360U, "帐号不能以 360U开头");
		messageMap.put(StringKey.reg_name_with_special, "帐号不能包含特殊字符");
		messageMap.put(StringKey.reg_name_have_chinese, "帐号不能包含中文");
		messageMap.put(StringKey.reg_mail_format, "邮箱格式错误");
		messageMap.put(StringKey.reg_mail_too_long, "邮箱帐号，请使用%1$s位以内字符");
		messageMap.put(StringKey.reg_name_hint, "数字字母组合");
		// The leading and trailing spaces are part of the value and are returned as is. Trimming
		// them would change the width of the shown progress text. reg_set_pwd_process and
		// real_name_reg_account_process also carry padding.
		messageMap.put(StringKey.reg_account_process, "    正在创建帐号...    ");
		messageMap.put(StringKey.reg_account_vacant, "帐号不能为空");
		messageMap.put(StringKey.reg_account_type, "帐号类型不合法");
		messageMap.put(StringKey.reg_account_length, "帐号长度不合法");
		messageMap.put(StringKey.reg_account_invalid, "帐号不合法");
		messageMap.put(StringKey.reg_account_used, "帐号已存在");
		messageMap.put(StringKey.reg_account_invalid, "帐号不合法");
		messageMap.put(StringKey.reg_phone_tips1, "将使用当前手机号码作为您的360帐号");
		messageMap.put(StringKey.reg_phone_tips2, "将用您的手机发送验证短信");
		// Each of these four phone-registration failure texts ends with the same advice to
		// register with an account instead, after a full-width exclamation mark.
		messageMap.put(StringKey.reg_phone_invalid, "网络请求超时！ 您可以使用帐号快速注册");
		messageMap.put(StringKey.reg_sms_send_fail, "短信发送失败！ 您可以使用帐号快速注册");
		messageMap.put(StringKey.reg_phone_inuse, "手机号码已被注册过！您可以使用帐号快速注册");
		messageMap.put(StringKey.reg_phone_no_sim, "未检测到SIM卡！您可以使用帐号快速注册");
		messageMap.put(StringKey.reg_phone_success, "注册成功");
		messageMap.put(StringKey.reg_start_game, "进入游戏");
		messageMap.put(StringKey.reg_phone_used_start_game, "");
		messageMap.put(StringKey.reg_setpwd_start_game, "设置密码并进入游戏");
		messageMap.put(StringKey.reg_set_pwd_fail, "设置密码失败");
		messageMap.put(StringKey.reg_set_pwd_process, "正在设置密码...    ");
		messageMap.put(StringKey.reg_phone_used_dlg_tip, "若忘记密码，可在此处重置密码");
		messageMap.put(StringKey.reg_phone_used_dlg_title, "手机号已被注册过，可直接进入游戏");
		messageMap.put(StringKey.reg_resetpwd_start_game, "重置密码并进入游戏");
		messageMap.put(StringKey.reg_phone_used_pwd, "密　　码：");
		messageMap.put(StringKey.reg_pwd_empty, "请输入密码");
		// Unlike reset_pwd_newpwd_hint, which has 6-20 written into its text, this hint takes both
		// ends of the length range as arguments.
		messageMap.put(StringKey.reg_pwd_hint, "%1$s-%2$s个字符");
		messageMap.put(StringKey.reg_pwd_invalid, "密码不合法");
		messageMap.put(StringKey.reg_pwd_too_long, "密码太长，请使用%1$s位以内字符");
		messageMap.put(StringKey.reg_pwd_too_short, "密码太短，请使用%1$s位以上字符");
		messageMap.put(StringKey.reg_pwd_poor, "密码过于简单，安全级别太低");
		messageMap.put(StringKey.reg_req_source, "请求来源不合法");
		messageMap.put(StringKey.reg_encryption_invalid, "加密方式不合法");
		messageMap.put(StringKey.reg_mid_invalid, "客户端产品标示mid不合法");
		messageMap.put(StringKey.reg_network_error, "网络错误，注册失败！");
		// One placeholder, placed inside a coloured font tag: formatting with an account name puts
		// that name between the opening and closing font tags. The rest of the text is fixed HTML.
		messageMap.put(StringKey.reg_success, "<br/><font>注册成功！</font><br/>360帐号: <font color='#55aa55'>%1$s</font><br/><font color='#ddaa00'>该账户可在360所以产品中使用</font><br/>");
		messageMap.put(StringKey.reg_verify_need, "连续注册过多，请输入验证码");
		messageMap.put(StringKey.reg_verify_error, "验证码不合法");
		
		messageMap.put(StringKey.ssl_error_msg, "SSL认证失败，请检查手机日期。");
		messageMap.put(StringKey.not_ask_intall_again, "不再提示");
		
		messageMap.put(StringKey.ask_install_title, "安装");
		messageMap.put(StringKey.ask_install_message, "为保障您的帐号安全，请安装360帐号安全登录器");
		messageMap.put(StringKey.ask_update_message, "检测到安全登录器有更新。\n立即安装？");
		messageMap.put(StringKey.install_failed_cos_io, "读写失败导致无法安装");
		messageMap.put(StringKey.login_ongoing, "正在登录……");
		messageMap.put(StringKey.switch_account, "切换帐号");
		messageMap.put(StringKey.user360, "360帐号");
		// Starts with a comma, so it reads as a suffix: a user name followed by this value gives
		// name,欢迎您！.
		messageMap.put(StringKey.welcome, ",欢迎您！");
		messageMap.put(StringKey.mail_choice_title, "选择电子邮件客户端");
		messageMap.put(StringKey.kefu_email_tips, " 客服邮箱：");
		messageMap.put(StringKey.kefu_email, "support@service.example");
		messageMap.put(StringKey.feedback_label, " 用户反馈：");
		messageMap.put(StringKey.feedback_tips, " 进入反馈页面");
		messageMap.put(StringKey.feedback_tips2, "用户反馈");
		messageMap.put(StringKey.real_name_reg_logo_tip, "  360手机游戏实名注册");
		messageMap.put(StringKey.real_name_reg_btn, "进入游戏");
		messageMap.put(StringKey.real_name_reg_tip, "根据《网游游戏管理暂行办法》，手机游戏用户需使用有效身份证进行实名注册。");
		// The gap between 姓 and 名 is a full-width space, so this two-character label matches the
		// width of 身份证：.
		messageMap.put(StringKey.real_name_reg_name_tip, "姓　名：");
		messageMap.put(StringKey.real_name_reg_id_number_tip, "身份证：");
		messageMap.put(StringKey.real_name_reg_name_hint, "张三");
		messageMap.put(StringKey.real_name_reg_id_number_hint, "123456789012345678");
		messageMap.put(StringKey.real_name_reg_name_input_right_name, "请输入正确的姓名");
		messageMap.put(StringKey.real_name_reg_id_number_input_right_number, "请输入正确身份证号");
		messageMap.put(StringKey.real_name_reg_id_number_invalid, "身份证校验未通过");
		messageMap.put(StringKey.real_name_reg_account_process, "    正在实名注册...    ");
		messageMap.put(StringKey.quit_alert_title, "退出");
		messageMap.put(StringKey.quit_game_btn, "退出");
		messageMap.put(StringKey.cancel_quit_btn, "取消");
		messageMap.put(StringKey.quit_alert_txt, "您确定要退出游戏吗？");
		messageMap.put(StringKey.quit_bbs_browser_title, "选择浏览器");
		messageMap.put(StringKey.pay_login_parent_guardianship_tip, "未成年人家长监护工程");
		messageMap.put(StringKey.reg_user_experience, "体验改进计划");
		messageMap.put(StringKey.page_tile_experience, "  体验改进计划");
		messageMap.put(StringKey.reg_user_experience_join, "参加用户体验改进计划");
		
		//qib
		messageMap.put(StringKey.qib_balance_not_enough, "余额不足");
		messageMap.put(StringKey.qib_balance_label, "360币余额：");
		messageMap.put(StringKey.qib_query_success, "余额查询成功");
		messageMap.put(StringKey.qib_query_fail, "余额查询失败，请稍后再试");
		
		// choice_tips and app_choice_tips, and likewise no_choice_tips and no_app_choice_tips, are
		// separate keys with near-identical text. Editing one leaves the other unchanged.
		messageMap.put(StringKey.choice_tips, "请选择要使用的应用程序：");
		messageMap.put(StringKey.no_choice_tips, "没有可用的应用程序");
		messageMap.put(StringKey.time_out, "请求超时，请稍后再试～");
		messageMap.put(StringKey.note_tips, "说明：");
		messageMap.put(StringKey.io_exception, "请求失败，请稍后再试～");
		messageMap.put(StringKey.ssl_exception, "连接服务器失败，请正确设置手机日期后重试");
		messageMap.put(StringKey.apn_wap_tips, "wap接入点异常，请切换网络至net接入点");
		
		
		// Texts for inviting friends by SMS and binding a phone number. verify_sms_code_message
		// and reg_wait_sms_tip hold identical text, as do verify_sms_code_refresh,
		// reg_wait_sms_refetch_btn_txt and reset_pwd_refetch_btn_txt.
		messageMap.put(StringKey.send, "发送");
		messageMap.put(StringKey.invite_sms, "邀请短信");
		messageMap.put(StringKey.phone_number, "手机号：");
		messageMap.put(StringKey.verify_phone_number_title, "绑定手机号");
		messageMap.put(StringKey.verify_phone_number_message, "绑定手机号可以找到更多好友，还能用于找回密码哦~");
		messageMap.put(StringKey.verify_phone_number_hint, "用于接收验证短信");
		messageMap.put(StringKey.verify_phone_number_action, "验证手机号");
		messageMap.put(StringKey.verify_phone_number_progress, "正在验证手机号......");
		messageMap.put(StringKey.sms_code, "验证码：");
		messageMap.put(StringKey.verify_sms_code_title, "验证手机号");
		messageMap.put(StringKey.verify_sms_code_message, "已向您的手机发送短信验证码，邮递员已经在路上了哦...");
		messageMap.put(StringKey.verify_sms_code_hint, "输入验证码");
		messageMap.put(StringKey.verify_sms_code_action, "立刻绑定手机");
		messageMap.put(StringKey.verify_sms_code_progress, "手机号绑定成功！");
		messageMap.put(StringKey.verify_sms_code_refresh, "重新获取");
		messageMap.put(StringKey.error_empty_phone_number, "请输入手机号");
		messageMap.put(StringKey.error_empty_sms_code, "请输入验证码");
		messageMap.put(StringKey.error_invaid_phone_number, "手机号无效，请重新输入");
		messageMap.put(StringKey.error_invaid_phone_number_len, "手机号长度不正确");
		messageMap.put(StringKey.error_invaid_sms_code, "验证码输入不正确");
		messageMap.put(StringKey.error_invaid_sms_code_len, "验证码长度不正确");
		messageMap.put(StringKey.error_timeout, "请求超时");
		messageMap.put(StringKey.error_invaid_sms_code_server, "短信验证码错误");
		messageMap.put(StringKey.error_empty_sms_code_server, "短信验证码不能为空");
		messageMap.put(StringKey.error_try_sms_code_too_more_server, "验证码错误次数过多，请改天再试");
		messageMap.put(StringKey.login_success, "登录成功!");
		// find_pwd_tip_1 ends mid-sentence and find_pwd_url continues it. The two read as one
		// sentence only when shown together in this order.
		messageMap.put(StringKey.find_pwd_tip_1, "您可以通过手机或电脑");
		messageMap.put(StringKey.find_pwd_url, "访问account.example找回密码");
		messageMap.put(StringKey.find_pwd_tip_2, "您也可以通过以下方式联系我们");
		messageMap.put(StringKey.find_pwd_email, "客服邮箱：support@service.example");
		
		messageMap.put(StringKey.find_pwd_input_tip1_1, "已绑定手机号，通过手机验证找回");
		messageMap.put(StringKey.find_pwd_input_tip1_2, "抱歉，帐号不存在，您可以立即抢注或核对后重新输入账号");
		messageMap.put(StringKey.find_pwd_input_tip1_3, "抱歉，帐号不存在，请核对后重新输入账号");
		messageMap.put(StringKey.find_pwd_input_edit_hint, "请输入帐号/绑定的手机号");
		messageMap.put(StringKey.find_pwd_input_edit_txt, "帐号：");
		messageMap.put(StringKey.find_pwd_input_btn_txt, "验证身份");
		messageMap.put(StringKey.find_pwd_input_tip2, "未绑定手机号，通过其它方式找回");
		messageMap.put(StringKey.reg_wait_sms_tip, "已向您的手机发送短信验证码，邮递员已经在路上了哦...");
		messageMap.put(StringKey.reg_wait_sms_edit_code_txt, "验证码：");
		messageMap.put(StringKey.reg_wait_sms_refetch_btn_txt, "重新获取");
		messageMap.put(StringKey.reg_wait_sms_btn_txt, "立即注册");
		messageMap.put(StringKey.reset_pwd_sms_send, "已向您的手机发送短信验证码");
		messageMap.put(StringKey.reset_pwd_sms_code_input_hint, "输入验证码");
		messageMap.put(StringKey.reset_pwd_refetch_btn_txt, "重新获取");
		messageMap.put(StringKey.reset_pwd_newpwd_txt, "新密码：");
		messageMap.put(StringKey.reset_pwd_newpwd_hint, "6-20个字符，区分大小写");
		messageMap.put(StringKey.reset_pwd_btn_txt, "重置密码并进入游戏");
		// Ends with a full-width colon, so the fetched code can be appended directly after it.
		messageMap.put(StringKey.reset_pwd_sms_code_getted_txt, "已自动为您获取了验证码：");
		messageMap.put(StringKey.use_other_phone_tip, "您可以使用其它手机号进行注册");
		messageMap.put(StringKey.use_other_phone_tip2, "使用手机号注册可以找到更多好友");
		messageMap.put(StringKey.use_other_phone_edit_txt, "手机号：");
		messageMap.put(StringKey.use_other_phone_edit_hint, "用于接收验证短信");
		messageMap.put(StringKey.use_ohter_phone_btn, "验证身份");
		messageMap.put(StringKey.use_other_phone_second_choice, "您也可以用用户名注册");
		
		messageMap.put(StringKey.serverret_account_disabled, "帐号被封禁，请改天再试");
		messageMap.put(StringKey.serverret_account_invalid, "该帐号已经失效");
		messageMap.put(StringKey.serverret_phonenum_empty, "手机号不能为空");
		messageMap.put(StringKey.serverret_phone_length, "手机号长度不合法");
		messageMap.put(StringKey.serverret_login_failed, "登录失败");
		messageMap.put(StringKey.serverret_account_empty, "帐号不能为空");
		messageMap.put(StringKey.serverret_account_length, "帐号长度不合法");
		messageMap.put(StringKey.serverret_account_not_exist, "帐号不存在");
		// serverret_pwd_set_toomuch_times and serverret_resetpwd_toomuch_times store the same text
		// under two keys.
		messageMap.put(StringKey.serverret_pwd_set_toomuch_times, "重设密码次数过多，请改天再试");
		messageMap.put(StringKey.serverret_smscode_empty, "短信验证码不能为空");
		messageMap.put(StringKey.serverret_smscode_wrong, "短信验证码错误");
		messageMap.put(StringKey.serverret_smscode_wrong_toomuch_times, "验证码错误次数过多，请改天再试");
		messageMap.put(StringKey.serverret_phonenum_invilad, "手机号无效,请重新输入");
		messageMap.put(StringKey.serverret_account_has_phonenum, "360帐号已经绑定过手机号了");
		messageMap.put(StringKey.serverret_phonenum_bind_other_account, "手机号已绑定至其它360帐号");
		messageMap.put(StringKey.serverret_resetpwd_toomuch_times, "重设密码次数过多，请改天再试");
		messageMap.put(StringKey.serverret_sms_send_toomuch_times, "同一手机当天发送短信次数超限");
		messageMap.put(StringKey.serverret_account_format_wronge, "帐号不合法");
		messageMap.put(StringKey.serverret_autch_wronge_toomuch_times, "验证码错误次数过多，请稍后重试");
		
		messageMap.put(StringKey.profile_modify_nickname_errtip_success, "修改成功");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_empty, "昵称不能为空");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_no_user, "用户不存在");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_invailed, "昵称包含不适当内容");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_used, "昵称已被使用");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_alldigtal, "昵称不能全部是数字");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_360U, "昵称不能以360U开头");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_specialCode, "昵称不能包含特殊字符");
		messageMap.put(StringKey.profile_modify_nickname_errtip_authentication_fail, "用户验证失败需重新登录");
		// The limits in these two texts are written into the strings rather than passed as
		// placeholders. They do not follow any limit a caller applies.
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_too_long, "昵称过长（超过14个字符、7个汉字）");
		messageMap.put(StringKey.profile_modify_nickname_errtip_name_too_short, "昵称过短（少于2个字符）");
		messageMap.put(StringKey.profile_modify_nickname_errtip_modified_fail, "网络错误，无法修改昵称");
		messageMap.put(StringKey.profile_modify_nickname_errtip_modified_more, "帐号信息修改次数超限，请改天再试");

		messageMap.put(StringKey.profile_modify_headshot_errtip_success, "修改成功");
		messageMap.put(StringKey.profile_modify_headshot_errtip_authentication_fail,  "用户验证失败需重新登录");
		messageMap.put(StringKey.profile_modify_headshot_errtip_no_file,  "没有上传图片");
		messageMap.put(StringKey.profile_modify_headshot_errtip_size_error,  "头像尺寸不正确");
		messageMap.put(StringKey.profile_modify_headshot_errtip_format_error,  "只支持jpg、png格式头像");
		messageMap.put(StringKey.profile_modify_headshot_errtip_image_file_error,  "图片资源文件错误");
		// 3M here, like 5MB in topic_img_over_limit_tips, is fixed text and cannot be filled in by
		// String.format.
		messageMap.put(StringKey.profile_modify_headshot_errtip_size_overflow,  "图片最大允许3M");
		messageMap.put(StringKey.profile_modify_headshot_errtip_upload_fail,  "网络错误，无法修改头像");
		messageMap.put(StringKey.profile_modify_headshot_errtip_file_null,  "修改头像失败");
		messageMap.put(StringKey.profile_modify_headshot_errtip_upload_more,  "帐号信息修改次数超限，请改天再试");
		messageMap.put(StringKey.profile_modify_headshot_toast_no_gallery,  "对不起，您的手机没有安装图库");
		messageMap.put(StringKey.profile_modify_headshot_toast_no_thumbnail,  "截取头像失败");
		messageMap.put(StringKey.profile_upload_ongoing, "正在保存头像......");
		messageMap.put(StringKey.profile_take_picture, "马上拍照");
		messageMap.put(StringKey.profile_native_album, "本地相册");
		messageMap.put(StringKey.profile_btn_save, "确定");
		// The \n splits the text into two lines of two characters each.
		messageMap.put(StringKey.profile_recommend_pic, "推荐\n头像");
		
		messageMap.put(StringKey.login_onekey_first_title, "立即进入");
		messageMap.put(StringKey.login_onekey_second_title, "将发送短信验证身份，手机号即帐号");
		messageMap.put(StringKey.login_onekey_second_title2, "将使用当前手机号作为帐号登录");
		messageMap.put(StringKey.login_onekey_other_title, "使用其它帐号登录");
		messageMap.put(StringKey.login_onekey_first_title_nogame, "一键登录");
		messageMap.put(StringKey.login_onekey_other_title_nogame, "使用已有帐号登录");
		messageMap.put(StringKey.login_onekey_weibo_account,"微博帐号登录");
		messageMap.put(StringKey.login_onekey_other_account,"360已有帐号登录");
		messageMap.put(StringKey.phone_check_failed,"手机号验证失败");
		messageMap.put(StringKey.reg_quick_register,"快速注册");
		// The \n breaks are part of the value. weibobindshadow_tip below has two, so it lays out
		// as three lines.
		messageMap.put(StringKey.weibophone_bind_tip,"将手机号与微博帐号绑定，\n以后就能一键登录任意360游戏啦！");
		messageMap.put(StringKey.weibophone_bind_tip2,"将发送短息验证身份，通信费由运营商收取");
		messageMap.put(StringKey.weibophone_bind_onkeybind,"一键绑定");
		messageMap.put(StringKey.weibophone_bind_running,"正在绑定手机号...");
		messageMap.put(StringKey.weibophone_bind_running2,"正在创建微博账号...");
		messageMap.put(StringKey.weibophone_bind_login,"正在登录...");
		messageMap.put(StringKey.weibobindshadow_iknow,"知道了");
		messageMap.put(StringKey.weibobindshadow_tip,"将为您自动创建一个与微博帐号绑定\n的360账号，您以后可以直接用微博\n帐号登录360任意产品");
		
		
		messageMap.put(StringKey.user_sinaweibo,"微博帐号");
		messageMap.put(StringKey.login_weibo_account,"微博帐号登录");
		messageMap.put(StringKey.access_contacts_dlg_title,"查找通讯录中的朋友");
		messageMap.put(StringKey.access_contacts_dlg_content,"允许读取通讯录，就能找到通讯录中在玩的朋友并邀请他们哦！");
		messageMap.put(StringKey.bind_weibo_dlg_title,"查找新浪微博中的朋友");
		messageMap.put(StringKey.bind_weibo_dlg_content,"绑定后可以帮你找到微博互粉的朋友，邀请朋友就能获得奖励哦！");
		messageMap.put(StringKey.weibo_expire_dlg_title,"新浪微博登录已过期");
		messageMap.put(StringKey.weibo_expire_dlg_text,"现在我们无法获取您的互粉好友，您需要重新登录微博帐号！");
		
		messageMap.put(StringKey.floatwnd_menu_bbs_text,"游戏论坛");
		messageMap.put(StringKey.floatwnd_menu_service_text,"客服系统");
		messageMap.put(StringKey.floatwnd_menu_score_rank_list_text,"好友排行");
		messageMap.put(StringKey.floatwnd_menu_invite_friend_text,"邀请好友");
		messageMap.put(StringKey.floatwnd_menu_message_text,"邀请消息");
		messageMap.put(StringKey.floatwnd_menu_close_text,"隐藏图标");
		messageMap.put(StringKey.floatwnd_menu_sharesnapshot_text,"截屏分享");
		
		messageMap.put(StringKey.floatwnd_sd_card_not_exist,"SD卡不存在!");
		messageMap.put(StringKey.floatwnd_sd_card_is_full,"SD卡空间不足!");
		// Ends with a full-width colon, so the saved file location can be appended directly after
		// it.
		messageMap.put(StringKey.floatwnd_save_picture_success,"截图成功保存至：");
		messageMap.put(StringKey.floatwnd_save_picture_fail,"截图保存失败!");
		messageMap.put(StringKey.floatwnd_context_wrong_tip,"保存失败!");
		
		// Both forum headers begin with two spaces, which getString returns unchanged.
		messageMap.put(StringKey.bbs_header_title,"  360论坛");
		messageMap.put(StringKey.topic_header_title,"  发帖到游戏论坛");
		messageMap.put(StringKey.topic_user_name_hint,"先给自己取个用户名吧");
		messageMap.put(StringKey.topic_title_hint,"请输入帖子的标题");
		messageMap.put(StringKey.topic_content_hint,"说点什么吧~");
		messageMap.put(StringKey.topic_post_btn,"发表帖子");
		messageMap.put(StringKey.topic_change_img_btn,"更换图片");
		messageMap.put(StringKey.topic_del_img_btn,"删除图片");
		messageMap.put(StringKey.topic_view_btn,"去看看");
		messageMap.put(StringKey.topic_retry_btn,"再试一次");
		messageMap.put(StringKey.topic_posting_tips,"发送中");
		messageMap.put(StringKey.topic_post_success_tips,"发帖成功");
		messageMap.put(StringKey.topic_post_fail_tips,"发帖失败");
		messageMap.put(StringKey.topic_post_fast_tips,"您的操作过于频繁，请休息片刻");
		messageMap.put(StringKey.topic_img_over_limit_tips,"请选择5MB以内的截图，进行上传");
		messageMap.put(StringKey.topic_img_open_failed_tips,"您选择的截图可能太大了，无法打开");
		messageMap.put(StringKey.topic_img_not_exist_tips,"您选择的截图不存在或无法打开");
		// The vertical bars around the extensions are literal text to display. Nothing in this
		// class reads them as a pattern.
		messageMap.put(StringKey.topic_img_type_error_tips,"请选择|.jpg|.jpeg|.gif|.png|格式截图，进行上传");
		messageMap.put(StringKey.topic_title_empty_tips,"帖子的标题不能为空");
		// Formatting topic_title_too_long_tips with 30 gives 帖子的标题不能超出30个字符. The two
		// content-length tips take their single limit the same way.
		messageMap.put(StringKey.topic_title_too_long_tips,"帖子的标题不能超出%1$s个字符");
		messageMap.put(StringKey.topic_content_empty_tips,"帖子的内容不能为空");
		messageMap.put(StringKey.topic_content_too_short_tips,"帖子的内容不能低出%1$s个字符");
		messageMap.put(StringKey.topic_content_too_long_tips,"帖子的内容不能超出%1$s个字符");
		messageMap.put(StringKey.query_user_info,"正在检测用户信息...");
		messageMap.put(StringKey.pay_login_not_exist,"用户不存在");
		messageMap.put(StringKey.name_set_tips,"用户名是360身份的展示，一经确认，不可修改");
		messageMap.put(StringKey.name_setting_tips,"正在设置用户名,请稍候...");
		messageMap.put(StringKey.suggest_name_none_tips,"用户名已被占用");
		messageMap.put(StringKey.name_set_error,"设置用户名失败，请稍后重试");
		messageMap.put(StringKey.app_choice_tips,"请选择应用程序：");
		messageMap.put(StringKey.no_app_choice_tips,"没有可用的应用程序");
		// pay_login_username_can_not_be_empty uses 用户名, while pay_login_name_can_not_be_empty uses
		// 帐号. The two keys return different texts.
		messageMap.put(StringKey.pay_login_username_can_not_be_empty,"用户名不能为空");
		// These reg_username_ entries pair with the reg_name_ entries earlier in the block. The
		// too_short and too_long texts take the length limit through %1$s in the same way.
		messageMap.put(StringKey.reg_username_used,"用户名已经被使用");
		messageMap.put(StringKey.reg_username_vacant,"用户名不能为空");
		messageMap.put(StringKey.reg_username_invalid,"用户名包含不适当内容");
		messageMap.put(StringKey.reg_username_empty,"请输入用户名");
		messageMap.put(StringKey.reg_username_too_short,"用户名太短，请使用%1$s位以上字符");
		messageMap.put(StringKey.reg_username_too_long,"用户名太长，请使用%1$s位以内字符");
		messageMap.put(StringKey.reg_username_only_digit,"用户名不能为纯数字");
		messageMap.put(StringKey.reg_username_start_360U,"用户名不能以 360U开头");
		messageMap.put(StringKey.reg_username_with_special,"用户名不能包含特殊字符");
		messageMap.put(StringKey.pay_proceeding, "支付处理中");
		messageMap.put(StringKey.unknown_error, "未知错误");
		messageMap.put(StringKey.bind_phone_comment2, "绑定手机号，保护帐号安全");
		// The SMS payment texts are plain sentences with no placeholders. getString returns them
		// ready to show.
		messageMap.put(StringKey.sms_pay_sms_please_set_params, "请设置短信支付参数");
		messageMap.put(StringKey.sms_pay_sms_only_support_fixed_amount, "短信支付仅支持固定金额");
		messageMap.put(StringKey.sms_pay_sms_please_add_white, "请将本应用加入短信白名单");
		messageMap.put(StringKey.sms_pay_sms_not_work_on_air_mode, "飞行模式下无法使用短信支付");
		messageMap.put(StringKey.sms_pay_sms_only_support_cmcc, "短信支付仅支持中国移动用户");
	}

}
