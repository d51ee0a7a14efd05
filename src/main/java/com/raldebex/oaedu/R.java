package com.raldebex.oaedu;

public final class R {
	public static final class attr {
		public static final int border_color = 0x7f010001;
		public static final int border_width = 0x7f010000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	}

	public static final class drawable {
		public static final int avatar_enterprise = 0x7f020000;
		public static final int btn_get_vc_selector = 0x7f020001;
		public static final int default_check_item_bg = 0x7f020002;
		public static final int default_item_bg = 0x7f020003;
		public static final int default_white_bg = 0x7f020004;
		public static final int dialog_bg = 0x7f020005;
		public static final int edittext_board = 0x7f020006;
		public static final int ic_launcher = 0x7f020007;
		public static final int icon_message_circular = 0x7f020008;
		public static final int icon_message_information = 0x7f020009;
		public static final int icon_new_plan = 0x7f02000a;
		public static final int icon_plan_company = 0x7f02000b;
		public static final int icon_plan_individual = 0x7f02000c;
		public static final int individual_add_people = 0x7f02000d;
		public static final int individual_avatar_enterprise = 0x7f02000e;
		public static final int individual_company_info = 0x7f02000f;
		public static final int individual_invitation_people = 0x7f020010;
		public static final int individual_my_info = 0x7f020011;
		public static final int individual_people_info = 0x7f020012;
		public static final int individual_settings = 0x7f020013;
		public static final int login_bg = 0x7f020014;
		public static final int login_forget_pwd = 0x7f020015;
		public static final int login_logo = 0x7f020016;
		public static final int login_manager = 0x7f020017;
		public static final int login_user = 0x7f020018;
		public static final int logo = 0x7f020019;
		public static final int menu_btn_individual_normal = 0x7f02001a;
		public static final int menu_btn_individual_selected = 0x7f02001b;
		public static final int menu_btn_manage_normal = 0x7f02001c;
		public static final int menu_btn_manage_selected = 0x7f02001d;
		public static final int menu_btn_message_normal = 0x7f02001e;
		public static final int menu_btn_message_selected = 0x7f02001f;
		public static final int menu_btn_plan_normal = 0x7f020020;
		public static final int menu_btn_plan_selected = 0x7f020021;
		public static final int message_credit = 0x7f020022;
		public static final int message_release = 0x7f020023;
		public static final int message_train_agreement = 0x7f020024;
		public static final int message_train_system = 0x7f020025;
		public static final int pic_upload_bg = 0x7f020026;
		public static final int radio_button_1_selector = 0x7f020027;
		public static final int radio_button_2_selector = 0x7f020028;
		public static final int radio_button_3_selector = 0x7f020029;
		public static final int radio_button_4_selector = 0x7f02002a;
		public static final int radio_button_indicator_text_color_selector = 0x7f02002b;
		public static final int text_board = 0x7f02002c;
		public static final int text_board_gray = 0x7f02002d;
		public static final int text_board_green = 0x7f02002e;
		public static final int text_board_red = 0x7f02002f;
	}

	public static final class layout {
		public static final int activity_about_us = 0x7f030000;
		public static final int activity_add_student = 0x7f030001;
		public static final int activity_authorization = 0x7f030002;
		public static final int activity_base = 0x7f030003;
		public static final int activity_change_password = 0x7f030004;
		public static final int activity_company_info = 0x7f030005;
		public static final int activity_company_plan = 0x7f030006;
		public static final int activity_company_plan_approval = 0x7f030007;
		public static final int activity_company_plan_approval_details = 0x7f030008;
		public static final int activity_company_plan_details = 0x7f030009;
		public static final int activity_company_records = 0x7f03000a;
		public static final int activity_company_records_details = 0x7f03000b;
		public static final int activity_creadit = 0x7f03000c;
		public static final int activity_executable_company_plan = 0x7f03000d;
		public static final int activity_feedback = 0x7f03000e;
		public static final int activity_forget_password = 0x7f03000f;
		public static final int activity_forget_password_change = 0x7f030010;
		public static final int activity_individual_student = 0x7f030011;
		public static final int activity_infomation_details = 0x7f030012;
		public static final int activity_list_information = 0x7f030013;
		public static final int activity_login = 0x7f030014;
		public static final int activity_login_welcome = 0x7f030015;
		public static final int activity_main = 0x7f030016;
		public static final int activity_my_info = 0x7f030017;
		public static final int activity_personal_data = 0x7f030018;
		public static final int activity_personal_plan = 0x7f030019;
		public static final int activity_personal_plan_approval = 0x7f03001a;
		public static final int activity_personal_plan_approval_details = 0x7f03001b;
		public static final int activity_personal_plan_details = 0x7f03001c;
		public static final int activity_personal_records = 0x7f03001d;
		public static final int activity_personal_records_details = 0x7f03001e;
		public static final int activity_register_by_manager_2 = 0x7f03001f;
		public static final int activity_register_by_manager_3 = 0x7f030020;
		public static final int activity_register_user_info = 0x7f030021;
		public static final int activity_release_infomation = 0x7f030022;
		public static final int activity_settings = 0x7f030023;
		public static final int activity_students = 0x7f030024;
		public static final int activity_view_doc = 0x7f030025;
		public static final int activity_view_executable_students = 0x7f030026;
		public static final int dialog_approval_comfirm = 0x7f030027;
		public static final int dialog_executable = 0x7f030028;
		public static final int dialog_upload_avatar = 0x7f030029;
		public static final int fragment_main_individual_page = 0x7f03002a;
		public static final int fragment_main_manage_page = 0x7f03002b;
		public static final int fragment_main_message_page = 0x7f03002c;
		public static final int fragment_main_message_page_2 = 0x7f03002d;
		public static final int fragment_main_plan_page = 0x7f03002e;
		public static final int item_list_company_plan_approval = 0x7f03002f;
		public static final int item_list_company_records = 0x7f030030;
		public static final int item_list_creadits = 0x7f030031;
		public static final int item_list_information = 0x7f030032;
		public static final int item_list_message_page = 0x7f030033;
		public static final int item_list_personal_plan_approval = 0x7f030034;
		public static final int item_list_personal_records = 0x7f030035;
		public static final int item_list_plan_page = 0x7f030036;
		public static final int item_list_plan_page_2 = 0x7f030037;
		public static final int item_list_students = 0x7f030038;
		public static final int item_list_students_in_ececutable = 0x7f030039;
		public static final int layout_titlebar = 0x7f03003a;
		public static final int progress_layout = 0x7f03003b;
		public static final int xlistview_footer = 0x7f03003c;
		public static final int xlistview_header = 0x7f03003d;
	}

	public static final class anim {
		public static final int activity_in_from_left = 0x7f040000;
		public static final int activity_in_from_right = 0x7f040001;
		public static final int activity_out_to_left = 0x7f040002;
		public static final int activity_out_to_right = 0x7f040003;
	}

	public static final class color {
		public static final int blue = 0x7f060008;
		public static final int board_color_blue = 0x7f060012;
		public static final int board_color_gray = 0x7f06000f;
		public static final int board_color_green = 0x7f060010;
		public static final int board_color_red = 0x7f060011;
		public static final int bottom_bg = 0x7f060003;
		public static final int button_bg_blue = 0x7f060006;
		public static final int button_bg_red = 0x7f060005;
		public static final int default_item_color = 0x7f06000e;
		public static final int gray = 0x7f060009;
		public static final int layout_bg = 0x7f060004;
		public static final int line_color = 0x7f06000d;
		public static final int orange = 0x7f06000a;
		public static final int radio_button_indicator_text_checked = 0x7f060001;
		public static final int radio_button_indicator_text_normal = 0x7f060000;
		public static final int text_color_gray = 0x7f06000b;
		public static final int text_color_gray_2 = 0x7f06000c;
		public static final int title_bg = 0x7f060002;
		public static final int white = 0x7f060007;
	}

	public static final class id {
		public static final int about_us_version = 0x7f090000;
		public static final int activity_fragment_individual = 0x7f090065;
		public static final int activity_fragment_manage = 0x7f090063;
		public static final int activity_fragment_message = 0x7f090064;
		public static final int activity_fragment_plan = 0x7f090062;
		public static final int activity_main_indicator_group = 0x7f090066;
		public static final int activity_main_indicator_individual = 0x7f09006a;
		public static final int activity_main_indicator_manage = 0x7f090068;
		public static final int activity_main_indicator_message = 0x7f090069;
		public static final int activity_main_indicator_plan = 0x7f090067;
		public static final int add_student_id = 0x7f090001;
		public static final int add_student_submit = 0x7f090002;
		public static final int authorization_intrain = 0x7f090003;
		public static final int authorization_outtrain = 0x7f090004;
		public static final int authorization_submit = 0x7f090005;
		public static final int change_password_new = 0x7f090007;
		public static final int change_password_new_pre = 0x7f090008;
		public static final int change_password_old = 0x7f090006;
		public static final int change_password_submit = 0x7f090009;
		public static final int company_info_instructs = 0x7f09000e;
		public static final int company_info_logo = 0x7f09000a;
		public static final int company_info_manager = 0x7f09000d;
		public static final int company_info_name = 0x7f09000b;
		public static final int company_info_owner = 0x7f09000c;
		public static final int company_licence_code = 0x7f0900a4;
		public static final int company_owner = 0x7f0900a3;
		public static final int company_plan_approval_aggree = 0x7f090031;
		public static final int company_plan_approval_disaggree = 0x7f090030;
		public static final int company_plan_approval_list = 0x7f090022;
		public static final int company_plan_approval_remark = 0x7f09002f;
		public static final int company_plan_budget_live = 0x7f09001e;
		public static final int company_plan_budget_meeting = 0x7f09001f;
		public static final int company_plan_budget_total = 0x7f090020;
		public static final int company_plan_budget_traffic = 0x7f09001d;
		public static final int company_plan_budget_train = 0x7f09001c;
		public static final int company_plan_city = 0x7f09001b;
		public static final int company_plan_count = 0x7f090018;
		public static final int company_plan_details_address = 0x7f090029;
		public static final int company_plan_details_complete = 0x7f09003b;
		public static final int company_plan_details_content = 0x7f090026;
		public static final int company_plan_details_count = 0x7f090027;
		public static final int company_plan_details_createtime = 0x7f090023;
		public static final int company_plan_details_date = 0x7f090028;
		public static final int company_plan_details_date_desc = 0x7f090037;
		public static final int company_plan_details_desc = 0x7f090093;
		public static final int company_plan_details_executable = 0x7f09003a;
		public static final int company_plan_details_fee_live = 0x7f09002c;
		public static final int company_plan_details_fee_meeting = 0x7f09002d;
		public static final int company_plan_details_fee_total = 0x7f09002e;
		public static final int company_plan_details_fee_traffic = 0x7f09002b;
		public static final int company_plan_details_fee_train = 0x7f09002a;
		public static final int company_plan_details_model = 0x7f090025;
		public static final int company_plan_details_remark = 0x7f090038;
		public static final int company_plan_details_status = 0x7f090039;
		public static final int company_plan_details_updatetime = 0x7f090024;
		public static final int company_plan_details_view_students = 0x7f090036;
		public static final int company_plan_first_spin = 0x7f090016;
		public static final int company_plan_province = 0x7f09001a;
		public static final int company_plan_second_spin = 0x7f090017;
		public static final int company_plan_start_date = 0x7f090019;
		public static final int company_plan_study_model = 0x7f09000f;
		public static final int company_plan_study_model_1 = 0x7f090010;
		public static final int company_plan_study_model_2 = 0x7f090011;
		public static final int company_plan_study_model_3 = 0x7f090012;
		public static final int company_plan_study_model_4 = 0x7f090013;
		public static final int company_plan_study_model_5 = 0x7f090014;
		public static final int company_plan_study_model_6 = 0x7f090015;
		public static final int company_plan_submit = 0x7f090021;
		public static final int company_records_agree = 0x7f09003d;
		public static final int company_records_agree_list = 0x7f09003f;
		public static final int company_records_disagree = 0x7f09003e;
		public static final int company_records_disagree_list = 0x7f090040;
		public static final int company_records_group = 0x7f09003c;
		public static final int creadit_content = 0x7f0900f2;
		public static final int creadit_list = 0x7f090041;
		public static final int creadit_number = 0x7f0900f3;
		public static final int creadit_type = 0x7f0900f1;
		public static final int dialog_cancel = 0x7f0900bc;
		public static final int dialog_confirm = 0x7f0900bd;
		public static final int dialog_content = 0x7f0900bb;
		public static final int dialog_executable_adds = 0x7f0900bf;
		public static final int dialog_executable_time = 0x7f0900be;
		public static final int dialog_title = 0x7f0900ba;
		public static final int dialog_upload = 0x7f0900c1;
		public static final int dialog_upload_avatar = 0x7f0900c0;
		public static final int executable_adds = 0x7f090044;
		public static final int executable_cancel = 0x7f090046;
		public static final int executable_confirm = 0x7f090047;
		public static final int executable_end_time = 0x7f090043;
		public static final int executable_start_time = 0x7f090042;
		public static final int feedback_content = 0x7f090049;
		public static final int feedback_submit = 0x7f09004a;
		public static final int feedback_title = 0x7f090048;
		public static final int forget_pwd_code = 0x7f09004d;
		public static final int forget_pwd_email = 0x7f09004b;
		public static final int forget_pwd_send_code = 0x7f09004c;
		public static final int forget_pwd_submit = 0x7f09004e;
		public static final int individual_page_add_student = 0x7f0900c8;
		public static final int individual_page_company_info = 0x7f0900c6;
		public static final int individual_page_invitation_student = 0x7f0900c9;
		public static final int individual_page_my_info = 0x7f0900c5;
		public static final int individual_page_settings = 0x7f0900ca;
		public static final int individual_page_students = 0x7f0900c7;
		public static final int individual_student_email = 0x7f09004f;
		public static final int individual_student_submit = 0x7f090050;
		public static final int information_details_summary = 0x7f090054;
		public static final int information_details_time = 0x7f090051;
		public static final int information_details_title = 0x7f090052;
		public static final int information_details_type = 0x7f090053;
		public static final int item_list_company_records_content = 0x7f0900ef;
		public static final int item_list_company_records_date = 0x7f0900ed;
		public static final int item_list_company_records_status = 0x7f0900f0;
		public static final int item_list_company_records_type = 0x7f0900ee;
		public static final int item_list_information_image = 0x7f0900f4;
		public static final int item_list_information_time = 0x7f0900f5;
		public static final int item_list_information_title = 0x7f0900f6;
		public static final int item_list_information_type = 0x7f0900f7;
		public static final int item_list_personal_records_content = 0x7f0900ff;
		public static final int item_list_personal_records_date = 0x7f0900fe;
		public static final int item_list_personal_records_status = 0x7f090100;
		public static final int item_list_plan_page_content = 0x7f0900fb;
		public static final int item_list_plan_page_date = 0x7f0900fa;
		public static final int item_list_plan_page_executable = 0x7f090102;
		public static final int item_list_plan_page_executabling = 0x7f090103;
		public static final int item_list_plan_page_image = 0x7f0900f8;
		public static final int item_list_plan_page_submit_peopel = 0x7f090101;
		public static final int item_list_plan_page_type = 0x7f0900f9;
		public static final int list_information_listview = 0x7f090055;
		public static final int loading_progressBar = 0x7f09010b;
		public static final int login_by_manager = 0x7f090060;
		public static final int login_by_user = 0x7f090061;
		public static final int login_forget_pwd = 0x7f09005b;
		public static final int login_forget_pwd_icon = 0x7f09005a;
		public static final int login_login = 0x7f09005d;
		public static final int login_logo = 0x7f090056;
		public static final int login_name = 0x7f090058;
		public static final int login_pwd = 0x7f090059;
		public static final int login_register = 0x7f09005c;
		public static final int login_title = 0x7f090057;
		public static final int login_welcome_iv = 0x7f09005f;
		public static final int login_welcome_tv = 0x7f09005e;
		public static final int main_individual_page_avatar = 0x7f0900c2;
		public static final int main_individual_page_name = 0x7f0900c3;
		public static final int main_individual_page_type = 0x7f0900c4;
		public static final int main_manage_page_credit = 0x7f0900d3;
		public static final int main_plan_page_company = 0x7f0900e6;
		public static final int main_plan_page_group = 0x7f0900e5;
		public static final int main_plan_page_personal = 0x7f0900e7;
		public static final int manage_page_authorization = 0x7f0900ce;
		public static final int manage_page_avatar = 0x7f0900cb;
		public static final int manage_page_company_plan_approval = 0x7f0900d0;
		public static final int manage_page_company_records = 0x7f0900d2;
		public static final int manage_page_name = 0x7f0900cc;
		public static final int manage_page_personal_plan_approval = 0x7f0900cf;
		public static final int manage_page_personal_records = 0x7f0900d1;
		public static final int manage_page_type = 0x7f0900cd;
		public static final int message_agreement = 0x7f0900d8;
		public static final int message_credit = 0x7f0900d9;
		public static final int message_message = 0x7f0900da;
		public static final int message_page_announcement = 0x7f0900dc;
		public static final int message_page_avatar = 0x7f0900d4;
		public static final int message_page_enterprise_announcement = 0x7f0900dd;
		public static final int message_page_listview = 0x7f0900db;
		public static final int message_page_name = 0x7f0900d5;
		public static final int message_page_study_management_system = 0x7f0900e0;
		public static final int message_page_training_agreement = 0x7f0900df;
		public static final int message_page_training_system = 0x7f0900de;
		public static final int message_page_type = 0x7f0900d6;
		public static final int message_system = 0x7f0900d7;
		public static final int my_info_avatar_layout = 0x7f09006b;
		public static final int my_info_change_password = 0x7f09006e;
		public static final int my_info_personal_data = 0x7f09006d;
		public static final int personal_data_accout = 0x7f09006f;
		public static final int personal_data_birthday = 0x7f090075;
		public static final int personal_data_cellphone = 0x7f090078;
		public static final int personal_data_department = 0x7f090073;
		public static final int personal_data_education = 0x7f09007a;
		public static final int personal_data_hometown = 0x7f090076;
		public static final int personal_data_introduction = 0x7f09007b;
		public static final int personal_data_job = 0x7f090074;
		public static final int personal_data_real_name = 0x7f090070;
		public static final int personal_data_student_id = 0x7f090072;
		public static final int personal_data_student_id_layout = 0x7f090071;
		public static final int personal_data_wechatid = 0x7f090079;
		public static final int personal_data_workPlace = 0x7f090077;
		public static final int personal_plan_approval_aggree = 0x7f090092;
		public static final int personal_plan_approval_disaggree = 0x7f090091;
		public static final int personal_plan_approval_list = 0x7f090086;
		public static final int personal_plan_approval_remark = 0x7f090090;
		public static final int personal_plan_approval_status = 0x7f090099;
		public static final int personal_plan_budget_live = 0x7f090083;
		public static final int personal_plan_budget_total = 0x7f090084;
		public static final int personal_plan_budget_traffic = 0x7f090082;
		public static final int personal_plan_budget_train = 0x7f090081;
		public static final int personal_plan_city = 0x7f090080;
		public static final int personal_plan_details_address = 0x7f09008b;
		public static final int personal_plan_details_content = 0x7f090089;
		public static final int personal_plan_details_createtime = 0x7f090087;
		public static final int personal_plan_details_date = 0x7f09008a;
		public static final int personal_plan_details_fee_live = 0x7f09008e;
		public static final int personal_plan_details_fee_total = 0x7f09008f;
		public static final int personal_plan_details_fee_traffic = 0x7f09008d;
		public static final int personal_plan_details_fee_train = 0x7f09008c;
		public static final int personal_plan_details_updatetime = 0x7f090088;
		public static final int personal_plan_first_spin = 0x7f09007c;
		public static final int personal_plan_province = 0x7f09007f;
		public static final int personal_plan_second_spin = 0x7f09007d;
		public static final int personal_plan_start_date = 0x7f09007e;
		public static final int personal_plan_submit = 0x7f090085;
		public static final int personal_records_agree = 0x7f090095;
		public static final int personal_records_agree_list = 0x7f090097;
		public static final int personal_records_disagree = 0x7f090096;
		public static final int personal_records_disagree_list = 0x7f090098;
		public static final int personal_records_group = 0x7f090094;
		public static final int plan_approval_aggree = 0x7f0900fc;
		public static final int plan_approval_disaggree = 0x7f0900fd;
		public static final int plan_content = 0x7f0900ec;
		public static final int plan_createtime = 0x7f0900ea;
		public static final int plan_model = 0x7f0900eb;
		public static final int plan_page_avatar = 0x7f0900e1;
		public static final int plan_page_listview = 0x7f0900e8;
		public static final int plan_page_listview_2 = 0x7f0900e9;
		public static final int plan_page_my_play = 0x7f0900e4;
		public static final int plan_page_name = 0x7f0900e2;
		public static final int plan_page_type = 0x7f0900e3;
		public static final int radio_button_0 = 0x7f0900a1;
		public static final int radio_button_1 = 0x7f0900a2;
		public static final int radio_group_role = 0x7f0900a0;
		public static final int register_by_manager_conpany_name = 0x7f09009c;
		public static final int register_by_manager_contact = 0x7f09009d;
		public static final int register_by_manager_contact_number = 0x7f09009e;
		public static final int register_by_manager_instructs = 0x7f09009f;
		public static final int register_by_manager_license = 0x7f0900a5;
		public static final int register_by_manager_logo = 0x7f09009a;
		public static final int register_by_manager_upload = 0x7f09009b;
		public static final int register_mobile_phone = 0x7f0900a9;
		public static final int register_user_info_account = 0x7f0900a6;
		public static final int register_user_info_password = 0x7f0900a7;
		public static final int register_user_info_password_pre = 0x7f0900a8;
		public static final int register_user_info_verification_code = 0x7f0900ab;
		public static final int register_verification_code = 0x7f0900aa;
		public static final int release_infomation_submit = 0x7f0900b1;
		public static final int release_infomation_summary = 0x7f0900b0;
		public static final int release_infomation_title = 0x7f0900ac;
		public static final int release_infomation_type = 0x7f0900ad;
		public static final int release_infomation_type_1 = 0x7f0900ae;
		public static final int release_infomation_type_2 = 0x7f0900af;
		public static final int settings_aboutus = 0x7f0900b3;
		public static final int settings_feedback = 0x7f0900b2;
		public static final int settings_login_out = 0x7f0900b4;
		public static final int students_checkbox = 0x7f09010a;
		public static final int students_department = 0x7f090106;
		public static final int students_email = 0x7f090109;
		public static final int students_listview = 0x7f090045;
		public static final int students_name = 0x7f090104;
		public static final int students_number = 0x7f090105;
		public static final int students_phone = 0x7f090108;
		public static final int students_post = 0x7f090107;
		public static final int text_progress = 0x7f09010c;
		public static final int titlebar_back = 0x7f090032;
		public static final int titlebar_option = 0x7f090034;
		public static final int titlebar_option_image = 0x7f090035;
		public static final int titlebar_title = 0x7f090033;
		public static final int user_info_avatar = 0x7f09006c;
		public static final int view_doc_desc = 0x7f0900b5;
		public static final int view_doc_download = 0x7f0900b6;
		public static final int view_doc_text = 0x7f0900b8;
		public static final int view_doc_view = 0x7f0900b7;
		public static final int view_executable_students_list = 0x7f0900b9;
		public static final int xlistview_footer_content = 0x7f09010d;
		public static final int xlistview_footer_hint_textview = 0x7f09010f;
		public static final int xlistview_footer_progressbar = 0x7f09010e;
		public static final int xlistview_header_arrow = 0x7f090114;
		public static final int xlistview_header_content = 0x7f090110;
		public static final int xlistview_header_hint_textview = 0x7f090112;
		public static final int xlistview_header_progressbar = 0x7f090115;
		public static final int xlistview_header_text = 0x7f090111;
		public static final int xlistview_header_time = 0x7f090113;
	}

	public static final class string {
		public static final int action_settings = 0x7f080002;
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080001;
		public static final int user_type_organizer = 0x7f08000a;
		public static final int user_type_owner = 0x7f080009;
		public static final int user_type_student = 0x7f08000b;
		public static final int xlistview_footer_hint_normal = 0x7f080007;
		public static final int xlistview_footer_hint_ready = 0x7f080008;
		public static final int xlistview_header_hint_loading = 0x7f080005;
		public static final int xlistview_header_hint_normal = 0x7f080003;
		public static final int xlistview_header_hint_ready = 0x7f080004;
		public static final int xlistview_header_last_time = 0x7f080006;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f050002;
		public static final int AppTheme = 0x7f050003;
		public static final int CustomDialog = 0x7f050000;
		public static final int CustomProgressDialog = 0x7f050001;
		public static final int edittext_board_style = 0x7f050006;
		public static final int individual_item_layout_style = 0x7f050004;
		public static final int message_page_menu_style = 0x7f050005;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a CircleImageView. <p>Includes the
		 * following attributes:</p> <table> <colgroup align="left" />
		 * <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #CircleImageView_border_color com.raldebex.oaedu:border_color}</code></td><td></td></tr>
		 * <tr><td><code>{@link #CircleImageView_border_width com.raldebex.oaedu:border_width}</code></td><td></td></tr>
		 * </table>
		 * 
		 * @see #CircleImageView_border_color
		 * @see #CircleImageView_border_width
		 */
		public static final int[] CircleImageView = {0x7f010000, 0x7f010001};
		/**
		 * <p>This symbol is the offset where the
		 * {@link com.raldebex.oaedu.R.attr#border_color}
		 * attribute's value can be found in the {@link #CircleImageView}
		 * array.
		 * 
		 * @attr name com.raldebex.oaedu:border_color
		 */
		public static final int CircleImageView_border_color = 1;
		/**
		 * <p>This symbol is the offset where the
		 * {@link com.raldebex.oaedu.R.attr#border_width}
		 * attribute's value can be found in the {@link #CircleImageView}
		 * array.
		 * 
		 * @attr name com.raldebex.oaedu:border_width
		 */
		public static final int CircleImageView_border_width = 0;
	}
}
