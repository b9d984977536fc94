/*
 * Mutable holder for three text fields, each starting empty rather than null.
 */
package cn.uc.gamesdk.log.data;

public class TextFields {
    public String business = "";
    public String content = "";
    public String step = "";
}
