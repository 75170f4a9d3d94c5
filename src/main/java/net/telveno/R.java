package net.telveno;

public final class R {
    public static final class attr {
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int mapType=0x7f010000;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class color {
        public static final int black=0x7f05000b;
        public static final int common_action_bar_splitter=0x7f050009;
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        public static final int common_signin_btn_default_background=0x7f050008;
        public static final int common_signin_btn_light_text_default=0x7f050004;
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f050014;
        public static final int common_signin_btn_text_light=0x7f050015;
        public static final int darkblue=0x7f05000c;
        public static final int green=0x7f050010;
        public static final int karkigreen=0x7f05000f;
        public static final int limegreen=0x7f050012;
        public static final int navyblue=0x7f050013;
        public static final int red=0x7f05000e;
        public static final int seablue=0x7f050011;
        public static final int skyblue=0x7f05000d;
        public static final int white=0x7f05000a;
    }
    public static final class drawable {
        public static final int accept_green=0x7f020000;
        public static final int angry_animation=0x7f020001;
        public static final int angry_man=0x7f020002;
        public static final int angry_man0=0x7f020003;
        public static final int angry_man1=0x7f020004;
        public static final int angry_man10=0x7f020005;
        public static final int angry_man11=0x7f020006;
        public static final int angry_man12=0x7f020007;
        public static final int angry_man13=0x7f020008;
        public static final int angry_man14=0x7f020009;
        public static final int angry_man15=0x7f02000a;
        public static final int angry_man16=0x7f02000b;
        public static final int angry_man17=0x7f02000c;
        public static final int angry_man18=0x7f02000d;
        public static final int angry_man19=0x7f02000e;
        public static final int angry_man2=0x7f02000f;
        public static final int angry_man3=0x7f020010;
        public static final int angry_man4=0x7f020011;
        public static final int angry_man5=0x7f020012;
        public static final int angry_man6=0x7f020013;
        public static final int angry_man7=0x7f020014;
        public static final int angry_man8=0x7f020015;
        public static final int angry_man9=0x7f020016;
        public static final int another_taxi=0x7f020017;
        public static final int black48x48=0x7f020018;
        public static final int blue48x48=0x7f020019;
        public static final int brown48x48=0x7f02001a;
        public static final int btn_default_normal_holo_light=0x7f02001b;
        public static final int btn_default_pressed_holo_light=0x7f02001c;
        public static final int car=0x7f02001d;
        public static final int common_signin_btn_icon_dark=0x7f02001e;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02001f;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020020;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020021;
        public static final int common_signin_btn_icon_disabled_light=0x7f020022;
        public static final int common_signin_btn_icon_focus_dark=0x7f020023;
        public static final int common_signin_btn_icon_focus_light=0x7f020024;
        public static final int common_signin_btn_icon_light=0x7f020025;
        public static final int common_signin_btn_icon_normal_dark=0x7f020026;
        public static final int common_signin_btn_icon_normal_light=0x7f020027;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020028;
        public static final int common_signin_btn_icon_pressed_light=0x7f020029;
        public static final int common_signin_btn_text_dark=0x7f02002a;
        public static final int common_signin_btn_text_disabled_dark=0x7f02002b;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02002c;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02002d;
        public static final int common_signin_btn_text_disabled_light=0x7f02002e;
        public static final int common_signin_btn_text_focus_dark=0x7f02002f;
        public static final int common_signin_btn_text_focus_light=0x7f020030;
        public static final int common_signin_btn_text_light=0x7f020031;
        public static final int common_signin_btn_text_normal_dark=0x7f020032;
        public static final int common_signin_btn_text_normal_light=0x7f020033;
        public static final int common_signin_btn_text_pressed_dark=0x7f020034;
        public static final int common_signin_btn_text_pressed_light=0x7f020035;
        public static final int contact_us=0x7f020036;
        public static final int darkgreen48x48=0x7f020037;
        public static final int decline_red=0x7f020038;
        public static final int decline_red_old=0x7f020039;
        public static final int green48x48=0x7f02003a;
        public static final int grey48x48=0x7f02003b;
        public static final int ic_pin=0x7f02003c;
        public static final int ic_plus=0x7f02003d;
        public static final int ic_settings=0x7f02003e;
        public static final int icabz=0x7f02003f;
        public static final int icabz48=0x7f020040;
        public static final int lightblue48x48=0x7f020041;
        public static final int man=0x7f020042;
        public static final int man1=0x7f020043;
        public static final int man_0=0x7f020044;
        public static final int man_1=0x7f020045;
        public static final int man_2=0x7f020046;
        public static final int man_3=0x7f020047;
        public static final int man_animation=0x7f020048;
        public static final int no=0x7f020049;
        public static final int no_1=0x7f02004a;
        public static final int no_2=0x7f02004b;
        public static final int orange48x48=0x7f02004c;
        public static final int passenger=0x7f02004d;
        public static final int passenger1=0x7f02004e;
        public static final int privacy=0x7f02004f;
        public static final int red48x48=0x7f020050;
        public static final int red_sign_alert=0x7f020051;
        public static final int splash=0x7f020052;
        public static final int splash1=0x7f020053;
        public static final int splash2=0x7f020054;
        public static final int splash_bg=0x7f020055;
        public static final int splash_screen=0x7f020056;
        public static final int star=0x7f020057;
        public static final int star_blue=0x7f020058;
        public static final int terms_of_use=0x7f020059;
        public static final int title=0x7f02005a;
        public static final int white48x48=0x7f02005b;
        public static final int yellow48x48=0x7f02005c;
        public static final int yes=0x7f02005d;
        public static final int yes_1=0x7f02005e;
        public static final int yes_2=0x7f02005f;
    }
    public static final class dimen {
        public static final int text_end_ride=0x7f080002;
        public static final int text_end_ride_dist=0x7f080005;
        public static final int text_end_ride_rate=0x7f080003;
        public static final int text_end_ride_rate_fav=0x7f080004;
        public static final int text_splash=0x7f080000;
        public static final int text_splash_margin=0x7f080001;
    }
    public static final class id {
        public static final int address=0x7f06001e;
        public static final int addressText=0x7f06001d;
        public static final int anchor=0x7f060063;
        public static final int another_taxi=0x7f06002b;
        public static final int btnChangeHomeAddress=0x7f060041;
        public static final int btnChangePhoneDetails=0x7f060035;
        public static final int btnChangePreferences=0x7f06003c;
        public static final int btnCheck=0x7f060027;
        public static final int btnGetLocation=0x7f06002a;
        public static final int btnLeft=0x7f060064;
        public static final int btnOk=0x7f060028;
        public static final int btnRight=0x7f060065;
        public static final int btn_add_booking=0x7f06001b;
        public static final int btn_cancel_current_ride=0x7f06004b;
        public static final int btn_contact_us=0x7f06005d;
        public static final int btn_marker=0x7f060069;
        public static final int btn_no=0x7f060068;
        public static final int btn_privacy=0x7f06005b;
        public static final int btn_send_booking=0x7f060018;
        public static final int btn_settings=0x7f06002e;
        public static final int btn_terms_of_use=0x7f06005c;
        public static final int btn_yes=0x7f060067;
        public static final int cbChairAccess=0x7f060039;
        public static final int check_box_executive=0x7f060014;
        public static final int check_box_pick_up_from_here=0x7f06000f;
        public static final int dataText=0x7f060025;
        public static final int edit_text_comments=0x7f060017;
        public static final int edit_text_date=0x7f060006;
        public static final int edit_text_time=0x7f060008;
        public static final int et_address=0x7f060023;
        public static final int et_establishment=0x7f060022;
        public static final int et_premise=0x7f060021;
        public static final int et_route=0x7f060020;
        public static final int fav_no=0x7f06005a;
        public static final int fav_yes=0x7f060059;
        public static final int hybrid=0x7f060004;
        public static final int ibPlus=0x7f06003f;
        public static final int ibPlusDropOff=0x7f060044;
        public static final int ivAnotherTaxi=0x7f06002c;
        public static final int ivGetLoc=0x7f060047;
        public static final int linear_layout_stars=0x7f06004f;
        public static final int linear_layout_yes_no=0x7f060058;
        public static final int listView=0x7f06005e;
        public static final int list_view_opened_bookings=0x7f06001a;
        public static final int ln_address=0x7f06001f;
        public static final int ln_pickup=0x7f060024;
        public static final int lvDropOffLocations=0x7f060043;
        public static final int main_relative=0x7f060045;
        public static final int map=0x7f060029;
        public static final int mapWrapperLayout=0x7f060049;
        public static final int map_view=0x7f06004a;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int phonename=0x7f060033;
        public static final int phonenumber=0x7f060032;
        public static final int pickupDate=0x7f060026;
        public static final int placeAddress=0x7f060061;
        public static final int placeArea=0x7f060062;
        public static final int rate_star_1=0x7f060050;
        public static final int rate_star_2=0x7f060051;
        public static final int rate_star_3=0x7f060052;
        public static final int rate_star_4=0x7f060053;
        public static final int rate_star_5=0x7f060054;
        public static final int relativeLayout=0x7f060046;
        public static final int relative_layout_completed_ride=0x7f06004c;
        public static final int relative_layout_pick_up_address=0x7f060009;
        public static final int relative_layout_pick_up_airport=0x7f06000c;
        public static final int rgHomeAddress=0x7f060040;
        public static final int rlDropOffLocations=0x7f060042;
        public static final int rlHomeAddress=0x7f06003d;
        public static final int rlPhoneDetails=0x7f06002f;
        public static final int rlPreferences=0x7f060036;
        public static final int satellite=0x7f060002;
        public static final int snippet=0x7f060066;
        public static final int spPassengers=0x7f06003b;
        public static final int spinner_drop_off_airports=0x7f060013;
        public static final int spinner_passengers=0x7f060016;
        public static final int spinner_pick_up_airports=0x7f06000e;
        public static final int svHomeAddress=0x7f06003e;
        public static final int terrain=0x7f060003;
        public static final int textView=0x7f06005f;
        public static final int textView1=0x7f060031;
        public static final int textView2=0x7f060034;
        public static final int text_view_add_drop_off_address=0x7f060011;
        public static final int text_view_add_pick_up_address=0x7f06000b;
        public static final int text_view_bookings_title=0x7f060019;
        public static final int text_view_completed_ride=0x7f06004d;
        public static final int text_view_completed_ride_add_fav=0x7f060057;
        public static final int text_view_completed_ride_rate=0x7f06004e;
        public static final int text_view_drop_off_address=0x7f060010;
        public static final int text_view_drop_off_airport=0x7f060012;
        public static final int text_view_drop_off_location=0x7f06006a;
        public static final int text_view_no_one_booking=0x7f06001c;
        public static final int text_view_passengers=0x7f060015;
        public static final int text_view_pick_up_address=0x7f06000a;
        public static final int text_view_pick_up_airport=0x7f06000d;
        public static final int text_view_request_date=0x7f060005;
        public static final int text_view_request_time=0x7f060007;
        public static final int text_view_ride_distance=0x7f060055;
        public static final int text_view_ride_fare=0x7f060056;
        public static final int title=0x7f060060;
        public static final int tvAnotherTaxi=0x7f06002d;
        public static final int tvGetLoc=0x7f060048;
        public static final int tvNumberOfPassengers=0x7f06003a;
        public static final int tvPhoneDetailsTitle=0x7f060030;
        public static final int tvPreferencesTitle=0x7f060037;
        public static final int tvWheelChairAccess=0x7f060038;
    }
    public static final class layout {
        public static final int activity_booking_insert=0x7f030000;
        public static final int activity_booking_list=0x7f030001;
        public static final int activity_change_pickup_address=0x7f030002;
        public static final int activity_getlocation=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_settings=0x7f030005;
        public static final int activity_splash_screen=0x7f030006;
        public static final int activity_taxihere=0x7f030007;
        public static final int activity_terms=0x7f030008;
        public static final int companies_dialog=0x7f030009;
        public static final int companies_item=0x7f03000a;
        public static final int dialog_location=0x7f03000b;
        public static final int info_window_layout=0x7f03000c;
        public static final int list_item_drop_off_locations=0x7f03000d;
        public static final int list_item_opened_bookings=0x7f03000e;
        public static final int list_item_spinner=0x7f03000f;
    }
    public static final class raw {
        public static final int cabalert=0x7f040000;
        public static final int offline=0x7f040001;
        public static final int online=0x7f040002;
        public static final int siren=0x7f040003;
        public static final int vespa_horn=0x7f040004;
    }
    public static final class string {
        public static final int GOOGLE_API_KEY=0x7f070015;
        public static final int add=0x7f07004c;
        public static final int add_drop_off_address=0x7f070064;
        public static final int add_new_drop_off_location=0x7f070047;
        public static final int add_new_home_address=0x7f070046;
        public static final int add_pick_up_address=0x7f070063;
        public static final int address_exists=0x7f070050;
        public static final int address_not_found_try_again=0x7f07004f;
        public static final int advance_bookings=0x7f07007c;
        public static final int app_name=0x7f070016;
        public static final int auth_client_needs_enabling_title=0x7f070010;
        public static final int auth_client_needs_installation_title=0x7f070011;
        public static final int auth_client_needs_update_title=0x7f070012;
        public static final int auth_client_play_services_err_notification_msg=0x7f070013;
        public static final int auth_client_requested_by_msg=0x7f070014;
        public static final int auth_client_using_bad_version_title=0x7f07000f;
        public static final int booking_cannot_be_edited=0x7f070078;
        public static final int booking_confirmed_taxi_requested=0x7f07007b;
        public static final int booking_is_sent_successfully=0x7f070071;
        public static final int booking_updated_successfully=0x7f070072;
        public static final int call_the_cab_company=0x7f07005c;
        public static final int cancel=0x7f07001f;
        public static final int cancel_current_ride=0x7f070041;
        public static final int cancel_opened_booking_accepted=0x7f070077;
        public static final int cancel_taxi_request=0x7f070027;
        public static final int canceling_opened_booking=0x7f070076;
        public static final int cancelling_ride=0x7f07002d;
        public static final int change_home_address=0x7f07003c;
        public static final int change_phone_details=0x7f070038;
        public static final int change_preferences=0x7f07003b;
        public static final int check=0x7f07008b;
        public static final int comments=0x7f07006a;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_enable_text=0x7f070005;
        public static final int common_google_play_services_enable_title=0x7f070004;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_unknown_issue=0x7f070009;
        public static final int common_google_play_services_unsupported_text=0x7f07000b;
        public static final int common_google_play_services_unsupported_title=0x7f07000a;
        public static final int common_google_play_services_update_button=0x7f07000c;
        public static final int common_google_play_services_update_text=0x7f070008;
        public static final int common_google_play_services_update_title=0x7f070007;
        public static final int common_signin_button_text=0x7f07000d;
        public static final int common_signin_button_text_long=0x7f07000e;
        public static final int confirm=0x7f07002a;
        public static final int confirm_cancel_current_ride=0x7f070042;
        public static final int confirm_taxi_pickup=0x7f07007a;
        public static final int confirm_taxi_pickup_from=0x7f070079;
        public static final int contact_us=0x7f070085;
        public static final int do_you_need_cab=0x7f070054;
        public static final int drop_off_address=0x7f070062;
        public static final int drop_off_airport=0x7f070066;
        public static final int drop_off_location=0x7f07004b;
        public static final int enable_gps=0x7f07002b;
        public static final int enable_network=0x7f07002c;
        public static final int enter_drop_off_address=0x7f07006e;
        public static final int enter_new_drop_off_location=0x7f070049;
        public static final int enter_new_home_address=0x7f070048;
        public static final int enter_pick_up_address=0x7f07006d;
        public static final int error=0x7f070031;
        public static final int executive=0x7f070069;
        public static final int fetching_airports_list=0x7f070067;
        public static final int fetching_opened_bookings=0x7f070068;
        public static final int getdirections=0x7f070020;
        public static final int getting_address_for_location=0x7f07004d;
        public static final int hello_world=0x7f070017;
        public static final int home_address=0x7f07004a;
        public static final int icabz_not_operating_in_area=0x7f070035;
        public static final int icabz_not_operating_in_area_msg=0x7f070036;
        public static final int if_you_need_another_taxi=0x7f070051;
        public static final int local_cab_companies=0x7f07005b;
        public static final int menu_settings=0x7f070018;
        public static final int message_text=0x7f070056;
        public static final int new_home_address_added=0x7f07004e;
        public static final int next=0x7f070088;
        public static final int no=0x7f070029;
        public static final int no_cabs_for_booking=0x7f070073;
        public static final int no_cabs_in_area=0x7f070089;
        public static final int no_internet_connection=0x7f070037;
        public static final int no_opened_bookings=0x7f070075;
        public static final int send_new_booking=0x7f070074;
        public static final int noshow=0x7f070022;
        public static final int number_of_passengers=0x7f07003e;
        public static final int ok=0x7f07008a;
        public static final int panic=0x7f070023;
        public static final int passengers_number13=0x7f070040;
        public static final int passengers_number46=0x7f07003f;
        public static final int phone_details=0x7f070039;
        public static final int phone_inappropriate=0x7f07005a;
        public static final int phone_name=0x7f07001b;
        public static final int phone_number=0x7f07001a;
        public static final int phone_should_contain=0x7f070057;
        public static final int phone_should_starts_with_07=0x7f070059;
        public static final int phone_without_code=0x7f070058;
        public static final int phonecustomer=0x7f070021;
        public static final int pick_up_address=0x7f070061;
        public static final int pick_up_airport=0x7f070065;
        public static final int pick_up_from_here=0x7f070060;
        public static final int pickup_question=0x7f07008c;
        public static final int pickup_time=0x7f07005d;
        public static final int preferences=0x7f07003a;
        public static final int privacy=0x7f070083;
        public static final int rec_fare=0x7f070082;
        public static final int register_message_you_name=0x7f07001d;
        public static final int register_phone_text=0x7f070087;
        public static final int register_phone_title=0x7f070086;
        public static final int register_title_you_name=0x7f07001c;
        public static final int request_date=0x7f07005f;
        public static final int request_time=0x7f07005e;
        public static final int ride_complete=0x7f07007e;
        public static final int ride_complete_add_to_fav=0x7f070080;
        public static final int ride_complete_rate=0x7f07007f;
        public static final int ride_distance=0x7f070081;
        public static final int save=0x7f07001e;
        public static final int send_booking=0x7f07006b;
        public static final int send_track_btn=0x7f070055;
        public static final int sending_booking_to_server=0x7f07006f;
        public static final int sending_to_server=0x7f07002e;
        public static final int settings=0x7f070045;
        public static final int sorry_driver_declined=0x7f070033;
        public static final int sorry_driver_declined_2=0x7f070034;
        public static final int sorry_icabz_cant_get_car=0x7f070032;
        public static final int sorry_no_cabs_in_area=0x7f070043;
        public static final int sorry_we_can_not_help=0x7f070044;
        public static final int successfully_sent=0x7f07002f;
        public static final int successfully_updated=0x7f070030;
        public static final int terms_of_use=0x7f070084;
        public static final int thank_for_registering=0x7f070053;
        public static final int time_less_than_2_hours=0x7f07007d;
        public static final int title_activity_send_image=0x7f070019;
        public static final int title_activity_settings=0x7f070024;
        public static final int title_activity_taxi_here=0x7f070025;
        public static final int title_activity_taxi_home=0x7f070026;
        public static final int update_booking=0x7f07006c;
        public static final int updating_booking=0x7f070070;
        public static final int wait_get_location=0x7f070052;
        public static final int wheel_chair_access=0x7f07003d;
        public static final int yes=0x7f070028;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int FullScreenDialog=0x7f0a0002;
    }
    public static final class styleable {
        /**
    Attributes of the map:
    @see #MapAttrs_cameraBearing
    @see #MapAttrs_cameraTargetLat
    @see #MapAttrs_cameraTargetLng
    @see #MapAttrs_cameraTilt
    @see #MapAttrs_cameraZoom
    @see #MapAttrs_mapType
    @see #MapAttrs_uiCompass
    @see #MapAttrs_uiRotateGestures
    @see #MapAttrs_uiScrollGestures
    @see #MapAttrs_uiTiltGestures
    @see #MapAttrs_uiZoomControls
    @see #MapAttrs_uiZoomGestures
    @see #MapAttrs_useViewLifecycle
    @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link net.telveno.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
    public static final class array {
        public static final int array_action_opened_bookings=0x7f090004;
        public static final int array_add_home_address=0x7f090000;
        public static final int array_number_of_passengers=0x7f090002;
        public static final int array_number_of_passengers_12=0x7f090003;
        public static final int array_settings=0x7f090001;
    }
}
