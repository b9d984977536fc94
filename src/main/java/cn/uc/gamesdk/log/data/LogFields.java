/*
 * One statistics field: key, value and type strings, empty by default.
 */
package cn.uc.gamesdk.log.data;

/**
 * 统计里面的每一个字段。
 *
 */
public class LogFields{
    public String key = "";
    /** 对应的键值 */
    public String value = "";

    public String type = "";
}
