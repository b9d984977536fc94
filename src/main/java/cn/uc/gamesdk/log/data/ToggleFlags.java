/*
 * Two public boolean flags, both false until a caller sets them.
 */
package cn.uc.gamesdk.log.data;

public class ToggleFlags {
    public boolean instant = false;

    public boolean flagTwo = false;
}
