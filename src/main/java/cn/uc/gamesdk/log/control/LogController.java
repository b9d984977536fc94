/*
 * Start and stop contract for a log component.
 */
package cn.uc.gamesdk.log.control;

public interface LogController {
    public void start();

    public void stop();
}
