package com.evvenix.readstatus.keys;

/**
 * 赛程提醒表的常量
 */
public class MatchRemindColumns {
    // 数据库表名
    public static final String TABLE_NAME = "matchredmine";

    // 列
    // 主键
    public static final String COLUMN_ID = "_id";
    // 比赛id
    public static final String COLUMN_MATCH_ID = "match_id";
    // 用户id
    public static final String COLUMN_USER_ID = "user_id";
    // 是否提醒
    public static final String COLUMN_IS_REMIND = "is_remind";
    // 提醒时间
    public static final String COLUMN_REMIND_TIME = "remind_time";

}
