/*
 * Gathers string keys and static runtime values for countdown settings in one place. Nothing here
 * is final, so any code can reassign a key or a value and every reader sees the change. This class
 * does not load or save any value itself.
 */
package net.evnotec.countdown.util.utils;

/**
 * @Description: 倒计时设置
 */
public class CountDownSetting {
    /**
     * 文本化提示
     */
    public static String makeTextInform = "make_text_inform";

    /**
     * 振动模式设置
     */
    public static String vibrationMode = "vibration_mode";

    /**
     * 提醒开关
     */
    public static String pointOut = "point_out";

    /**
     * 激活时间提示
     */
    public static String activationTimeHelp = "activation_time_help";

    /**
     * 语音报时
     */
    public static String voicesTellTime = "voices_tell_time";
    /**
     * Starts false, which is Java's default for an unset static boolean.
     */
    public static boolean settingEnabled;
    public static String quickStartOne = "quick_start_one";
    public static String quickStartWhich = "quick_start_which";
    public static String quickStartMode = "quick_start_mode";
    public static String quickStartTwo = "quick_start_two";
    /**
     * settingRatio, settingValue and settingLevel start at 1.0, 0 and 2, and this class itself
     * reads none of them.
     */
    public static float settingRatio = 1.0f;
    public static int settingValue = 0;
    public static int settingLevel = 2;
    /**
     * 提示模式设置
     */
    public static String remindModelKey = "remind_model_key";
    /**
     * Starts false like settingEnabled, and the three counters below start at zero.
     */
    public static boolean settingActive;
    public static int settingIndex = 0;
    public static int settingCount = 0;
    public static int settingMode = 0;
    /**
     * More setting keys, each a plain string constant with no matching value field in this class.
     */
    public static String automaticOpeningRemarkEnd = "automatic_opening_remark_end";
    public static String informTheVolume = "inform_the_volume";
    public static String automaticOpeningRemarkStop = "automatic_opening_remark_stop";
    public static String noteDigitalNickname = "note_digital_nickname";
    public static String noteDigitalUnit = "note_digital_unit";
    public static String givePriorityToTime = "give_priority_to_time";

    /**
     * 提示音设置 start
     */
    public static String soundStart = "sound_start";

    /**
     * 提示音设置 end
     */
    public static String soundEnd = "sound_end";

    /**
     * 默认提示音
     */
    public static String defaultPromptSound = "default_prompt_sound";

    /**
     * Keys for three switches whose current values are held in the Value fields further down, all
     * starting at 0.
     */
    public static String screenAlwaysOn = "screen_always_on";
    public static String closePlayTimerEnd = "close_play_timer_end";
    public static String openPlaySchedule = "open_play_schedule";
    public static String addWarningTone = "add_warning_tone";

    /**
     * 长按列表项打开详情页的开关
     */
    public static String LONG_CLICK_KEY = "long_click_key";
    /**
     * 整点报时提醒开关（1 开，0 关）
     */
    public static int timeRemind = 0;
    /**
     * 提示模式 0-5，保存在remindModelKey下
     */
    public static int remindModel = 2;
    /**
     * screen_always_on、close_play_timer_end、open_play_schedule 开关的值
     */
    public static int screenAlwaysOnValue = 0;
    public static int closePlayTimerEndValue = 0;
    public static int openPlayScheduleValue = 0;
    /**
     * 通知音量比例 0.25-1.0，保存在informTheVolume下
     */
    public static float informVolume = 1.0f;
    /**
     * 1：持有wakelock，其他：释放
     */
    public static int wakeLockMode = 1;
}
