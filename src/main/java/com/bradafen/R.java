package com.bradafen;

public final class R {
  private R() {}

  public static final class color {
    public static int colorPrimary=0x7f060046;
    public static int expoCropToolbarColor=0x7f0600b3;
    public static int iconBackground=0x7f0600c6;
    public static int iconBackgroundPro=0x7f0600c7;
    public static int iconBackgroundStreak=0x7f0600c8;
    public static int notification_icon_color=0x7f06042d;
    public static int splashscreen_background=0x7f060468;
    public static int textPrimary=0x7f0604c0;
    public static int widget_bg_end=0x7f0604f1;
    public static int widget_bg_start=0x7f0604f2;
    public static int widget_login_button_bg=0x7f0604f3;
    public static int widget_login_button_text=0x7f0604f4;
    public static int widget_read_button_bg=0x7f0604f5;
    public static int widget_read_button_text=0x7f0604f6;
    public static int widget_streak_text=0x7f0604f7;
    public static int widget_streak_text_inactive=0x7f0604f8;
    public static int widget_text=0x7f0604f9;
    public static int widget_text_disabled=0x7f0604fa;
    public static int widget_weekday_text_disabled=0x7f0604fb;

    private color() {}
  }

  public static final class drawable {
    public static int __node_modules_exporouter_assets_arrow_down=0x7f08003a;
    public static int __node_modules_exporouter_assets_arrow_right=0x7f08003b;
    public static int __node_modules_exporouter_assets_checkmark=0x7f08003c;
    public static int __node_modules_exporouter_assets_error=0x7f08003d;
    public static int __node_modules_exporouter_assets_file=0x7f08003e;
    public static int __node_modules_exporouter_assets_forward=0x7f08003f;
    public static int __node_modules_exporouter_assets_pkg=0x7f080040;
    public static int __node_modules_exporouter_assets_reactnavigation_elements_backicon=0x7f080041;
    public static int __node_modules_exporouter_assets_reactnavigation_elements_backiconmask=0x7f080042;
    public static int __node_modules_exporouter_assets_reactnavigation_elements_clearicon=0x7f080043;
    public static int __node_modules_exporouter_assets_reactnavigation_elements_closeicon=0x7f080044;
    public static int __node_modules_exporouter_assets_reactnavigation_elements_searchicon=0x7f080045;
    public static int __node_modules_exporouter_assets_sitemap=0x7f080046;
    public static int __node_modules_exporouter_assets_unmatched=0x7f080047;
    public static int __packages_monkui_assets_images_crossappmascots_deepstashctamascot=0x7f080048;
    public static int __packages_monkui_assets_images_crossappmascots_dilemmoctamascot=0x7f080049;
    public static int __packages_monkui_assets_images_crossappmascots_empirioctamascot=0x7f08004a;
    public static int __packages_monkui_assets_images_crossappmascots_paladinctamascot=0x7f08004b;
    public static int __packages_monkui_assets_images_logos_deepstashappicon=0x7f08004c;
    public static int __packages_monkui_assets_images_logos_dilemmoappicon=0x7f08004d;
    public static int __packages_monkui_assets_images_logos_empirioappicon=0x7f08004e;
    public static int __packages_monkui_assets_images_logos_paladinappicon=0x7f08004f;
    public static int __packages_monkui_assets_images_logos_protocolappicon=0x7f080050;
    public static int __packages_monkui_assets_images_logos_smartheadslogo=0x7f080051;
    public static int __packages_monkui_assets_images_mascots_deepstashmascotemptylibrary=0x7f080052;
    public static int __packages_monkui_assets_images_odyssey_odysseytornedge=0x7f080053;
    public static int __packages_monkui_assets_images_odyssey_odysseytrailerposter=0x7f080054;
    public static int __packages_monkui_assets_images_radialglow=0x7f080055;
    public static int __packages_monkui_assets_images_smartheadsappstabheaderen=0x7f080056;
    public static int __packages_monkui_assets_images_smartheadsappstabheaderes=0x7f080057;
    public static int __packages_monkui_assets_images_smartheadsappstabheaderfr=0x7f080058;
    public static int __packages_monkui_assets_images_smartheadsdisplay=0x7f080059;
    public static int __packages_monkui_assets_images_smartheadsdisplaydark=0x7f08005a;
    public static int __packages_monkui_assets_images_smartheadsdisplaylight=0x7f08005b;
    public static int __packages_monkui_assets_images_smartheadsdisplaynobgdark=0x7f08005c;
    public static int __packages_monkui_assets_images_smartheadsmascots_deepstashmascotbutton=0x7f08005d;
    public static int __packages_monkui_assets_images_smartheadsmascots_dilemmomascotbutton=0x7f08005e;
    public static int __packages_monkui_assets_images_smartheadsmascots_empiriomascotbutton=0x7f08005f;
    public static int __packages_monkui_assets_images_smartheadsmascots_paladinmascotbutton=0x7f080060;
    public static int __packages_monkui_assets_images_smartheadsmascots_protocolmascotbutton=0x7f080061;
    public static int __packages_monkui_components_corenotificationtimepicker_assets_cloudlarge=0x7f080062;
    public static int __packages_monkui_components_corenotificationtimepicker_assets_cloudlarge2=0x7f080063;
    public static int __packages_monkui_components_corenotificationtimepicker_assets_cloudmedium=0x7f080064;
    public static int __packages_monkui_components_corenotificationtimepicker_assets_cloudsmall=0x7f080065;
    public static int __packages_monkui_components_corenotificationtimepicker_assets_cloudsmall2=0x7f080066;
    public static int __packages_monkui_components_logo_coredeepstashappiconlogo_assets_appiconpro=0x7f080067;
    public static int __packages_monkui_components_logo_coredeepstashappiconlogo_assets_appiconstreak=0x7f080068;
    public static int assets_images_allownotificationsillustration=0x7f0800b8;
    public static int assets_images_allowtotrackillustration=0x7f0800b9;
    public static int assets_images_bookwithchapters_booksceneclock=0x7f0800ba;
    public static int assets_images_bookwithchapters_booksceneideas=0x7f0800bb;
    public static int assets_images_bookwithchapters_congratulationscenecongratulation=0x7f0800bc;
    public static int assets_images_bookwithchapters_finishscenebookcover=0x7f0800bd;
    public static int assets_images_bookwithchapters_finishscenemascot=0x7f0800be;
    public static int assets_images_bookwithchapters_ideacardmascotpeek=0x7f0800bf;
    public static int assets_images_bookwithchapters_surveymascot_survey_1=0x7f0800c0;
    public static int assets_images_bookwithchapters_surveymascot_survey_2=0x7f0800c1;
    public static int assets_images_bookwithchapters_surveymascot_survey_3=0x7f0800c2;
    public static int assets_images_bookwithchapters_surveymascot_survey_4=0x7f0800c3;
    public static int assets_images_bookwithchapters_surveymascot_survey_5=0x7f0800c4;
    public static int assets_images_bookwithchapters_surveymascot_survey_6=0x7f0800c5;
    public static int assets_images_bookwithchapters_surveymascot_survey_wrong_1=0x7f0800c6;
    public static int assets_images_bookwithchapters_surveymascot_survey_wrong_2=0x7f0800c7;
    public static int assets_images_bookwithchapters_surveymascot_survey_wrong_3=0x7f0800c8;
    public static int assets_images_canceled_subscription_alert_gift=0x7f0800c9;
    public static int assets_images_contentcarousel=0x7f0800ca;
    public static int assets_images_contentcarouseldark=0x7f0800cb;
    public static int assets_images_contentcarousellight=0x7f0800cc;
    public static int assets_images_default_article_image=0x7f0800cd;
    public static int assets_images_getprocollections=0x7f0800ce;
    public static int assets_images_languageannouncement_mascoteses=0x7f0800cf;
    public static int assets_images_listicons_answermaybe=0x7f0800d0;
    public static int assets_images_listicons_answerno=0x7f0800d1;
    public static int assets_images_listicons_answeryes=0x7f0800d2;
    public static int assets_images_listicons_autorenewal=0x7f0800d3;
    public static int assets_images_listicons_bitesized=0x7f0800d4;
    public static int assets_images_listicons_break=0x7f0800d5;
    public static int assets_images_listicons_browsing=0x7f0800d6;
    public static int assets_images_listicons_bugs=0x7f0800d7;
    public static int assets_images_listicons_content=0x7f0800d8;
    public static int assets_images_listicons_dailyreading=0x7f0800d9;
    public static int assets_images_listicons_expectations=0x7f0800da;
    public static int assets_images_listicons_familyplan=0x7f0800db;
    public static int assets_images_listicons_features=0x7f0800dc;
    public static int assets_images_listicons_freeplan=0x7f0800dd;
    public static int assets_images_listicons_freetrial=0x7f0800de;
    public static int assets_images_listicons_journey=0x7f0800df;
    public static int assets_images_listicons_learning=0x7f0800e0;
    public static int assets_images_listicons_lookandfeel=0x7f0800e1;
    public static int assets_images_listicons_moretime=0x7f0800e2;
    public static int assets_images_listicons_narration=0x7f0800e3;
    public static int assets_images_listicons_nodoomscrolling=0x7f0800e4;
    public static int assets_images_listicons_notusing=0x7f0800e5;
    public static int assets_images_listicons_onetimepayment=0x7f0800e6;
    public static int assets_images_listicons_otherapp=0x7f0800e7;
    public static int assets_images_listicons_ownsubscription=0x7f0800e8;
    public static int assets_images_listicons_payingforapps=0x7f0800e9;
    public static int assets_images_listicons_paymentproblem=0x7f0800ea;
    public static int assets_images_listicons_people=0x7f0800eb;
    public static int assets_images_listicons_price=0x7f0800ec;
    public static int assets_images_listicons_privacy=0x7f0800ed;
    public static int assets_images_listicons_provalue=0x7f0800ee;
    public static int assets_images_listicons_rank1=0x7f0800ef;
    public static int assets_images_listicons_rank2=0x7f0800f0;
    public static int assets_images_listicons_rank3=0x7f0800f1;
    public static int assets_images_listicons_readlater=0x7f0800f2;
    public static int assets_images_listicons_writing=0x7f0800f3;
    public static int assets_images_managesubscription_dsinfinity=0x7f0800f4;
    public static int assets_images_managesubscription_dskey=0x7f0800f5;
    public static int assets_images_managesubscription_dsmascotenlight=0x7f0800f6;
    public static int assets_images_managesubscription_dsmascotlibrarypro=0x7f0800f7;
    public static int assets_images_managesubscription_dsshieldpro=0x7f0800f8;
    public static int assets_images_managesubscription_dsxbook=0x7f0800f9;
    public static int assets_images_mascotasset=0x7f0800fa;
    public static int assets_images_mascotbenefits=0x7f0800fb;
    public static int assets_images_mascotbenefitslost=0x7f0800fc;
    public static int assets_images_mascotcancelpro=0x7f0800fd;
    public static int assets_images_mascotcaughtup=0x7f0800fe;
    public static int assets_images_mascotfeaturedbookpeek=0x7f0800ff;
    public static int assets_images_mascotfeedbacksent=0x7f080100;
    public static int assets_images_mascotgiftpeek=0x7f080101;
    public static int assets_images_mascotlisteningphone=0x7f080102;
    public static int assets_images_mascotlisteningwink=0x7f080103;
    public static int assets_images_mascotnoresults=0x7f080104;
    public static int assets_images_mascotreading=0x7f080105;
    public static int assets_images_mascotsearching=0x7f080106;
    public static int assets_images_mascotugcalert=0x7f080107;
    public static int assets_images_notificationavatarplaceholder=0x7f080108;
    public static int assets_images_paywall_canceled_subscription_icon=0x7f080109;
    public static int assets_images_paywallmultistep1=0x7f08010a;
    public static int assets_images_peoplecarousel=0x7f08010b;
    public static int assets_images_profileplaceholder=0x7f08010c;
    public static int assets_images_profileprogressbooksfinished=0x7f08010d;
    public static int assets_images_profileprogressideascollected=0x7f08010e;
    public static int assets_images_splashicon=0x7f08010f;
    public static int assets_images_streakwidgetpreview=0x7f080110;
    public static int assets_images_streakwidgetpreviewdark=0x7f080111;
    public static int assets_images_topicicons_anime=0x7f080112;
    public static int assets_images_topicicons_artificialintelligence=0x7f080113;
    public static int assets_images_topicicons_artsandculture=0x7f080114;
    public static int assets_images_topicicons_books=0x7f080115;
    public static int assets_images_topicicons_business=0x7f080116;
    public static int assets_images_topicicons_career=0x7f080117;
    public static int assets_images_topicicons_communication=0x7f080118;
    public static int assets_images_topicicons_computerscience=0x7f080119;
    public static int assets_images_topicicons_corporateculture=0x7f08011a;
    public static int assets_images_topicicons_creativity=0x7f08011b;
    public static int assets_images_topicicons_crypto=0x7f08011c;
    public static int assets_images_topicicons_cybersecurity=0x7f08011d;
    public static int assets_images_topicicons_economics=0x7f08011e;
    public static int assets_images_topicicons_education=0x7f08011f;
    public static int assets_images_topicicons_entertainment=0x7f080120;
    public static int assets_images_topicicons_entrepreneurship=0x7f080121;
    public static int assets_images_topicicons_exerciseandfitness=0x7f080122;
    public static int assets_images_topicicons_fashion=0x7f080123;
    public static int assets_images_topicicons_food=0x7f080124;
    public static int assets_images_topicicons_habits=0x7f080125;
    public static int assets_images_topicicons_health=0x7f080126;
    public static int assets_images_topicicons_history=0x7f080127;
    public static int assets_images_topicicons_humanresources=0x7f080128;
    public static int assets_images_topicicons_leadershipandmanagement=0x7f080129;
    public static int assets_images_topicicons_longevity=0x7f08012a;
    public static int assets_images_topicicons_loveandrelationships=0x7f08012b;
    public static int assets_images_topicicons_marketingandsales=0x7f08012c;
    public static int assets_images_topicicons_meditation=0x7f08012d;
    public static int assets_images_topicicons_mentalhealth=0x7f08012e;
    public static int assets_images_topicicons_mindfulness=0x7f08012f;
    public static int assets_images_topicicons_moneyandinvestments=0x7f080130;
    public static int assets_images_topicicons_motivationandinspiration=0x7f080131;
    public static int assets_images_topicicons_movies=0x7f080132;
    public static int assets_images_topicicons_music=0x7f080133;
    public static int assets_images_topicicons_parenting=0x7f080134;
    public static int assets_images_topicicons_personaldevelopment=0x7f080135;
    public static int assets_images_topicicons_philosophy=0x7f080136;
    public static int assets_images_topicicons_podcasts=0x7f080137;
    public static int assets_images_topicicons_politics=0x7f080138;
    public static int assets_images_topicicons_problemsolving=0x7f080139;
    public static int assets_images_topicicons_product=0x7f08013a;
    public static int assets_images_topicicons_productivity=0x7f08013b;
    public static int assets_images_topicicons_psychology=0x7f08013c;
    public static int assets_images_topicicons_religionandspirituality=0x7f08013d;
    public static int assets_images_topicicons_remotework=0x7f08013e;
    public static int assets_images_topicicons_scienceandnature=0x7f08013f;
    public static int assets_images_topicicons_sciencefiction=0x7f080140;
    public static int assets_images_topicicons_softwareengineering=0x7f080141;
    public static int assets_images_topicicons_space=0x7f080142;
    public static int assets_images_topicicons_sports=0x7f080143;
    public static int assets_images_topicicons_startup=0x7f080144;
    public static int assets_images_topicicons_strategy=0x7f080145;
    public static int assets_images_topicicons_teamwork=0x7f080146;
    public static int assets_images_topicicons_technologyandthefuture=0x7f080147;
    public static int assets_images_topicicons_timemanagement=0x7f080148;
    public static int assets_images_topicicons_travel=0x7f080149;
    public static int assets_images_topicicons_videos=0x7f08014a;
    public static int assets_images_topicicons_writing=0x7f08014b;
    public static int assets_images_topics_anime=0x7f08014c;
    public static int assets_images_topics_artificialintelligence=0x7f08014d;
    public static int assets_images_topics_artsandculture=0x7f08014e;
    public static int assets_images_topics_books=0x7f08014f;
    public static int assets_images_topics_business=0x7f080150;
    public static int assets_images_topics_career=0x7f080151;
    public static int assets_images_topics_communication=0x7f080152;
    public static int assets_images_topics_computerscience=0x7f080153;
    public static int assets_images_topics_corporateculture=0x7f080154;
    public static int assets_images_topics_creativity=0x7f080155;
    public static int assets_images_topics_crypto=0x7f080156;
    public static int assets_images_topics_cybersecurity=0x7f080157;
    public static int assets_images_topics_economics=0x7f080158;
    public static int assets_images_topics_education=0x7f080159;
    public static int assets_images_topics_entertainment=0x7f08015a;
    public static int assets_images_topics_entrepreneurship=0x7f08015b;
    public static int assets_images_topics_exerciseandfitness=0x7f08015c;
    public static int assets_images_topics_fashion=0x7f08015d;
    public static int assets_images_topics_food=0x7f08015e;
    public static int assets_images_topics_habits=0x7f08015f;
    public static int assets_images_topics_health=0x7f080160;
    public static int assets_images_topics_history=0x7f080161;
    public static int assets_images_topics_humanresources=0x7f080162;
    public static int assets_images_topics_leadershipandmanagement=0x7f080163;
    public static int assets_images_topics_longevity=0x7f080164;
    public static int assets_images_topics_loveandrelationships=0x7f080165;
    public static int assets_images_topics_marketingandsales=0x7f080166;
    public static int assets_images_topics_meditation=0x7f080167;
    public static int assets_images_topics_mentalhealth=0x7f080168;
    public static int assets_images_topics_mindfulness=0x7f080169;
    public static int assets_images_topics_moneyandinvestments=0x7f08016a;
    public static int assets_images_topics_motivationandinspiration=0x7f08016b;
    public static int assets_images_topics_movies=0x7f08016c;
    public static int assets_images_topics_music=0x7f08016d;
    public static int assets_images_topics_parenting=0x7f08016e;
    public static int assets_images_topics_personaldevelopment=0x7f08016f;
    public static int assets_images_topics_philosophy=0x7f080170;
    public static int assets_images_topics_podcasts=0x7f080171;
    public static int assets_images_topics_politics=0x7f080172;
    public static int assets_images_topics_problemsolving=0x7f080173;
    public static int assets_images_topics_product=0x7f080174;
    public static int assets_images_topics_productivity=0x7f080175;
    public static int assets_images_topics_psychology=0x7f080176;
    public static int assets_images_topics_religionandspirituality=0x7f080177;
    public static int assets_images_topics_remotework=0x7f080178;
    public static int assets_images_topics_scienceandnature=0x7f080179;
    public static int assets_images_topics_sciencefiction=0x7f08017a;
    public static int assets_images_topics_softwareengineering=0x7f08017b;
    public static int assets_images_topics_space=0x7f08017c;
    public static int assets_images_topics_sports=0x7f08017d;
    public static int assets_images_topics_startup=0x7f08017e;
    public static int assets_images_topics_strategy=0x7f08017f;
    public static int assets_images_topics_teamwork=0x7f080180;
    public static int assets_images_topics_technologyandthefuture=0x7f080181;
    public static int assets_images_topics_timemanagement=0x7f080182;
    public static int assets_images_topics_travel=0x7f080183;
    public static int assets_images_topics_videos=0x7f080184;
    public static int assets_images_topics_writing=0x7f080185;
    public static int assets_images_trialwinbackoffer=0x7f080186;
    public static int assets_images_welcomebackfreezegiftillustration=0x7f080187;
    public static int assets_images_welcomeslides1=0x7f080188;
    public static int assets_images_welcomeslides2=0x7f080189;
    public static int assets_images_welcomeslides3dark=0x7f08018a;
    public static int assets_images_welcomeslides3light=0x7f08018b;
    public static int check_completed=0x7f080198;
    public static int circle_inactive=0x7f08019a;
    public static int circular_mask_small_white=0x7f08019b;
    public static int circular_mask_white=0x7f08019c;
    public static int dot_inactive=0x7f0801d4;
    public static int ic_checkmark=0x7f080234;
    public static int ic_launcher_background=0x7f08023b;
    public static int ic_snowflake=0x7f080249;
    public static int logowidget=0x7f08024c;
    public static int medium_widget_preview=0x7f0802af;
    public static int notification_icon=0x7f0802e6;
    public static int pages_notificationspermissions_components_img_logowavenotifications=0x7f0802ed;
    public static int pages_setup_components_mainfocusresponsescene_components_img_curatedideasillustration=0x7f0802ee;
    public static int pages_setup_components_mainfocusresponsescene_components_img_developreadinghabitillustrationquestion=0x7f0802ef;
    public static int pages_setup_components_mainfocusresponsescene_components_img_discovernewideasillustration=0x7f0802f0;
    public static int pages_setup_components_mainfocusresponsescene_components_img_effectivecontentillustration=0x7f0802f1;
    public static int pages_setup_components_mainfocusresponsescene_components_img_replacesocialmediaillustrationquestion=0x7f0802f2;
    public static int pages_setup_components_mainfocusresponsescene_components_img_workpersonalgrowthillustrationquestion=0x7f0802f3;
    public static int progress_bar_blue=0x7f0802fa;
    public static int quote=0x7f0802fb;
    public static int quote_widget_preview=0x7f0802fc;
    public static int read_button_background=0x7f0802fd;
    public static int rn_edit_text_material=0x7f080300;
    public static int small_widget_preview=0x7f08030d;
    public static int splashscreen_logo=0x7f08030e;
    public static int streak_active=0x7f08030f;
    public static int streak_freeze=0x7f080310;
    public static int streak_inactive=0x7f080311;
    public static int streak_widget_preview=0x7f080312;
    public static int widget_background=0x7f080413;
    public static int widget_rounded_button_background=0x7f080414;

    private drawable() {}
  }

  public static final class font {
    public static int lexend_bold=0x7f090001;
    public static int lexend_regular=0x7f090002;
    public static int lexend_semibold=0x7f090003;

    private font() {}
  }

  public static final class id {
    public static int author_row=0x7f0a0090;
    public static int daily_quote=0x7f0a012b;
    public static int day_0_icon=0x7f0a012e;
    public static int day_0_label=0x7f0a012f;
    public static int day_1_icon=0x7f0a0130;
    public static int day_1_label=0x7f0a0131;
    public static int day_2_icon=0x7f0a0132;
    public static int day_2_label=0x7f0a0133;
    public static int day_3_icon=0x7f0a0134;
    public static int day_3_label=0x7f0a0135;
    public static int day_4_icon=0x7f0a0136;
    public static int day_4_label=0x7f0a0137;
    public static int day_5_icon=0x7f0a0138;
    public static int day_5_label=0x7f0a0139;
    public static int day_6_icon=0x7f0a013a;
    public static int day_6_label=0x7f0a013b;
    public static int medium_daily_progress=0x7f0a025d;
    public static int medium_days_label=0x7f0a025e;
    public static int medium_login_button=0x7f0a025f;
    public static int medium_read_button=0x7f0a0260;
    public static int medium_streak_count=0x7f0a0261;
    public static int medium_streak_icon=0x7f0a0262;
    public static int medium_streak_text=0x7f0a0263;
    public static int medium_widget_container=0x7f0a0264;
    public static int quote_background=0x7f0a02e8;
    public static int quote_widget_author_name=0x7f0a02e9;
    public static int quote_widget_large_text=0x7f0a02ea;
    public static int quote_widget_medium_container=0x7f0a02eb;
    public static int quote_widget_medium_text=0x7f0a02ec;
    public static int quote_widget_name=0x7f0a02ed;
    public static int quote_widget_text_left=0x7f0a02ee;
    public static int quote_widget_text_right=0x7f0a02ef;
    public static int small_daily_progress=0x7f0a034a;
    public static int small_days_label=0x7f0a034b;
    public static int small_login_button=0x7f0a034c;
    public static int small_read_button=0x7f0a034d;
    public static int small_streak_count=0x7f0a034e;
    public static int small_streak_icon=0x7f0a034f;
    public static int small_streak_text=0x7f0a0350;
    public static int small_widget_container=0x7f0a0351;
    public static int spacer_bottom=0x7f0a0359;
    public static int spacer_top=0x7f0a035a;
    public static int top_logo=0x7f0a03c6;

    private id() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port=0x7f0b004a;

    private integer() {}
  }

  public static final class layout {
    public static int quote_widget=0x7f0d00a4;
    public static int quote_widget_preview_layout=0x7f0d00a5;
    public static int streak_widget=0x7f0d00ae;
    public static int streak_widget_preview_layout=0x7f0d00af;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f100000;
    public static int ic_launcher_background=0x7f100001;
    public static int ic_launcher_foreground=0x7f100002;
    public static int ic_launcher_foreground_pro=0x7f100003;
    public static int ic_launcher_foreground_streak=0x7f100004;
    public static int ic_launcher_monochrome=0x7f100005;
    public static int ic_launcher_pro=0x7f100006;
    public static int ic_launcher_round=0x7f100007;
    public static int ic_launcher_streak=0x7f100008;

    private mipmap() {}
  }

  public static final class raw {
    public static int __node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular=0x7f120000;
    public static int assets_sounds_book_complete=0x7f120001;
    public static int assets_sounds_book_progress_increase=0x7f120002;
    public static int assets_sounds_book_transition_swoosh=0x7f120003;
    public static int assets_sounds_confirmation=0x7f120004;
    public static int assets_sounds_game_confirm=0x7f120005;
    public static int assets_sounds_interface_confirm=0x7f120006;
    public static int assets_sounds_positive_success=0x7f120007;
    public static int assets_sounds_quiz_correct=0x7f120008;
    public static int assets_sounds_quiz_wrong=0x7f120009;
    public static int assets_sounds_sound_change_icon=0x7f12000a;
    public static int assets_sounds_sound_flip_card_whoosh=0x7f12000b;
    public static int assets_sounds_sound_introduce_celebration=0x7f12000c;
    public static int assets_sounds_sound_load_celebration=0x7f12000d;
    public static int assets_sounds_sound_paywall_voice_reminder_en=0x7f12000e;
    public static int assets_sounds_sound_paywall_voice_reminder_es=0x7f12000f;
    public static int assets_sounds_sound_paywall_voice_reminder_fr=0x7f120010;
    public static int assets_sounds_sound_progress=0x7f120011;
    public static int assets_sounds_sound_save=0x7f120012;
    public static int assets_sounds_sound_success=0x7f120013;
    public static int assets_sounds_sound_unsave=0x7f120014;
    public static int assets_sounds_sound_welldone=0x7f120015;
    public static int assets_sounds_successful=0x7f120016;
    public static int keep=0x7f12001b;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f130021;
    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f13005b;
    public static int com_google_firebase_crashlytics_version_control_info=0x7f13005c;
    public static int default_web_client_id=0x7f130093;
    public static int expo_runtime_version=0x7f1300e5;
    public static int expo_splash_screen_resize_mode=0x7f1300e6;
    public static int expo_system_ui_user_interface_style=0x7f1300e7;
    public static int facebook_app_id=0x7f1300eb;
    public static int facebook_client_token=0x7f1300ec;
    public static int fb_login_protocol_scheme=0x7f1300f0;
    public static int firebase_database_url=0x7f1300f9;
    public static int gcm_defaultSenderId=0x7f1300fa;
    public static int google_api_key=0x7f1300fe;
    public static int google_app_id=0x7f1300ff;
    public static int google_crash_reporting_api_key=0x7f130100;
    public static int google_storage_bucket=0x7f130101;
    public static int project_id=0x7f1301df;
    public static int quote_widget_description=0x7f1301e0;
    public static int quote_widget_label=0x7f1301e1;
    public static int react_native_dev_server_ip=0x7f1301e5;
    public static int share_into_scheme=0x7f1301ef;
    public static int streak_widget_description=0x7f1301ff;
    public static int streak_widget_label=0x7f130200;
    public static int widget_days=0x7f130444;
    public static int widget_goal_not_reached=0x7f130445;
    public static int widget_goal_reached=0x7f130446;
    public static int widget_log_in=0x7f130447;
    public static int widget_preview_ideas_read=0x7f130448;
    public static int widget_read=0x7f130449;
    public static int widget_start_streak=0x7f13044a;
    public static int widget_streak_label=0x7f13044b;
    public static int widget_weekday_fri=0x7f13044c;
    public static int widget_weekday_mon=0x7f13044d;
    public static int widget_weekday_sat=0x7f13044e;
    public static int widget_weekday_sun=0x7f13044f;
    public static int widget_weekday_thu=0x7f130450;
    public static int widget_weekday_tue=0x7f130451;
    public static int widget_weekday_wed=0x7f130452;

    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f14000d;
    public static int QuoteWidgetAuthorTextAppearance=0x7f1401a5;
    public static int QuoteWidgetTextAppearance=0x7f1401a6;
    public static int Theme_App_SplashScreen=0x7f1402e6;

    private style() {}
  }

  public static final class xml {
    public static int locales_config=0x7f16000c;
    public static int quote_widget_info=0x7f160012;
    public static int streak_widget_info=0x7f160017;

    private xml() {}
  }
}
