package tz.co.sc.pamojameet;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int pm_accent = 2131034871;

    public static int pm_avatar_bg = 2131034872;

    public static int pm_bg = 2131034873;

    public static int pm_bubble_in = 2131034874;

    public static int pm_bubble_out = 2131034875;

    public static int pm_error = 2131034876;

    public static int pm_icon_navy = 2131034877;

    public static int pm_on_primary = 2131034878;

    public static int pm_outline = 2131034879;

    public static int pm_primary = 2131034880;

    public static int pm_primary_dark = 2131034881;

    public static int pm_surface = 2131034882;

    public static int pm_surface_2 = 2131034883;

    public static int pm_text = 2131034884;

    public static int pm_text_muted = 2131034885;

    public static int pm_unread_bg = 2131034886;

    public static int pm_unread_text = 2131034887;

    public static int pm_white = 2131034888;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_avatar_placeholder = 2131165305;

    public static int bg_bubble_in = 2131165306;

    public static int bg_bubble_out = 2131165307;

    public static int bg_input = 2131165308;

    public static int bg_unread_badge = 2131165309;

    public static int ic_launcher_foreground = 2131165356;

    public static int ic_splash = 2131165368;
  }

  public static final class id {
    private id() {}

    public static int accept = 2131230735;

    public static int allow = 2131230798;

    public static int attach = 2131230807;

    public static int attachAudio = 2131230808;

    public static int attachCancel = 2131230809;

    public static int attachDocs = 2131230810;

    public static int attachPhotos = 2131230811;

    public static int attachVideos = 2131230812;

    public static int attachmentIcon = 2131230813;

    public static int attachmentRoot = 2131230814;

    public static int attachmentTitle = 2131230815;

    public static int audioDuration = 2131230816;

    public static int audioElapsed = 2131230817;

    public static int audioPanel = 2131230818;

    public static int audioSeek = 2131230819;

    public static int audioTitle = 2131230820;

    public static int avatar = 2131230825;

    public static int avatarEnd = 2131230826;

    public static int avatarImageEnd = 2131230827;

    public static int avatarImageStart = 2131230828;

    public static int avatarInitialsEnd = 2131230829;

    public static int avatarInitialsStart = 2131230830;

    public static int avatarStart = 2131230831;

    public static int back = 2131230832;

    public static int backupReminder = 2131230833;

    public static int bio = 2131230839;

    public static int body = 2131230841;

    public static int btnClose = 2131230847;

    public static int btnEnd = 2131230848;

    public static int btnMute = 2131230849;

    public static int btnOpenExternal = 2131230850;

    public static int btnPdfNext = 2131230851;

    public static int btnPdfPrev = 2131230852;

    public static int btnPlayPause = 2131230853;

    public static int btnRetry = 2131230854;

    public static int btnShare = 2131230855;

    public static int btnVideo = 2131230856;

    public static int bubble = 2131230857;

    public static int callStatus = 2131230861;

    public static int callTimer = 2131230862;

    public static int callVideo = 2131230863;

    public static int callVoice = 2131230864;

    public static int callerName = 2131230865;

    public static int cancel = 2131230866;

    public static int change = 2131230877;

    public static int changePhoto = 2131230878;

    public static int clearLocal = 2131230883;

    public static int code = 2131230889;

    public static int codePanel = 2131230890;

    public static int codeStep = 2131230891;

    public static int composer = 2131230894;

    public static int confirm = 2131230896;

    public static int contentHost = 2131230901;

    public static int create = 2131230909;

    public static int createAccount = 2131230910;

    public static int decline = 2131230919;

    public static int dial = 2131230929;

    public static int docPanel = 2131230938;

    public static int done = 2131230939;

    public static int email = 2131230957;

    public static int emailPanel = 2131230958;

    public static int emailTab = 2131230959;

    public static int empty = 2131230961;

    public static int error = 2131230966;

    public static int exportBackup = 2131230970;

    public static int fileFallback = 2131230972;

    public static int fileName = 2131230973;

    public static int forgot = 2131230987;

    public static int google = 2131230994;

    public static int headerAvatar = 2131231000;

    public static int headerInitials = 2131231001;

    public static int hint = 2131231005;

    public static int imageView = 2131231017;

    public static int initials = 2131231022;

    public static int lastSeen = 2131231031;

    public static int list = 2131231040;

    public static int logout = 2131231043;

    public static int mediaWeb = 2131231070;

    public static int messages = 2131231072;

    public static int meta = 2131231073;

    public static int name = 2131231107;

    public static int newChat = 2131231118;

    public static int next = 2131231119;

    public static int notifications = 2131231128;

    public static int number = 2131231129;

    public static int numberStep = 2131231130;

    public static int offlinePanel = 2131231132;

    public static int password = 2131231158;

    public static int pdfControls = 2131231162;

    public static int pdfPage = 2131231163;

    public static int pdfPageLabel = 2131231164;

    public static int peerName = 2131231166;

    public static int permissionList = 2131231168;

    public static int phone = 2131231169;

    public static int phonePanel = 2131231170;

    public static int phoneTab = 2131231171;

    public static int photo = 2131231172;

    public static int pictureUrl = 2131231173;

    public static int preview = 2131231179;

    public static int profileAvatar = 2131231180;

    public static int profileBio = 2131231181;

    public static int profileCard = 2131231182;

    public static int profileInitials = 2131231183;

    public static int profileName = 2131231184;

    public static int progress = 2131231185;

    public static int progressBar = 2131231186;

    public static int readReceipts = 2131231191;

    public static int recordStatus = 2131231192;

    public static int refresh = 2131231194;

    public static int register = 2131231195;

    public static int resend = 2131231197;

    public static int rowChatSettings = 2131231204;

    public static int rowHelp = 2131231205;

    public static int rowNotifications = 2131231206;

    public static int rowPrivacy = 2131231207;

    public static int rowProfile = 2131231208;

    public static int rowRoot = 2131231209;

    public static int rowStorage = 2131231210;

    public static int save = 2131231212;

    public static int send = 2131231236;

    public static int sendCode = 2131231237;

    public static int sent = 2131231238;

    public static int sentTo = 2131231239;

    public static int settings = 2131231240;

    public static int signIn = 2131231247;

    public static int skip = 2131231249;

    public static int stats = 2131231277;

    public static int status = 2131231278;

    public static int submit = 2131231282;

    public static int subtitle = 2131231284;

    public static int swipeRefresh = 2131231286;

    public static int textBody = 2131231303;

    public static int textScroll = 2131231305;

    public static int themeAmoled = 2131231319;

    public static int themeDark = 2131231320;

    public static int themeGroup = 2131231321;

    public static int themeLight = 2131231322;

    public static int themeSystem = 2131231323;

    public static int time = 2131231324;

    public static int title = 2131231325;

    public static int unread = 2131231343;

    public static int value = 2131231346;

    public static int verify = 2131231347;

    public static int videoView = 2131231349;

    public static int voiceNote = 2131231358;

    public static int webView = 2131231359;
  }

  public static final class layout {
    private layout() {}

    public static int activity_chat_settings = 2131427356;

    public static int activity_chats = 2131427357;

    public static int activity_forgot_password = 2131427358;

    public static int activity_incoming_call = 2131427359;

    public static int activity_login = 2131427360;

    public static int activity_main = 2131427361;

    public static int activity_media_viewer = 2131427362;

    public static int activity_name = 2131427363;

    public static int activity_native_in_call = 2131427364;

    public static int activity_notifications_settings = 2131427365;

    public static int activity_onboarding = 2131427366;

    public static int activity_outgoing_call = 2131427367;

    public static int activity_permissions_setup = 2131427368;

    public static int activity_phone = 2131427369;

    public static int activity_privacy_settings = 2131427370;

    public static int activity_profile = 2131427371;

    public static int activity_register = 2131427372;

    public static int activity_reset_password = 2131427373;

    public static int activity_settings = 2131427374;

    public static int activity_sign_in = 2131427375;

    public static int activity_splash = 2131427376;

    public static int activity_storage_settings = 2131427377;

    public static int activity_thread = 2131427378;

    public static int activity_verify_email = 2131427379;

    public static int bottom_sheet_attach = 2131427380;

    public static int item_conversation = 2131427399;

    public static int item_message_attachment = 2131427400;

    public static int item_message_in = 2131427401;

    public static int item_message_media = 2131427402;

    public static int item_message_out = 2131427403;

    public static int item_message_system = 2131427404;

    public static int item_settings_row = 2131427405;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755038;

    public static int end_meeting = 2131755075;

    public static int loading = 2131755085;

    public static int meeting_active = 2131755124;

    public static int offline = 2131755187;

    public static int permission_needed = 2131755193;

    public static int retry = 2131755194;

    public static int return_to_meeting = 2131755195;
  }

  public static final class style {
    private style() {}

    public static int PmButton = 2131820875;

    public static int Theme_PamojaMeet = 2131821178;

    public static int Theme_PamojaMeet_Amoled = 2131821179;

    public static int Theme_PamojaMeet_Splash = 2131821180;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131951616;
  }
}
