package jp.co.branevan.pjqconnection.model;

import java.util.TimerTask;

/**
 * Bookkeeping of PJStatusService for one watched projector: where to ask, how often, which
 * errors to notify, the last error seen and the timer task polling it.
 */
public class PJNotify {
    public String name;
    public String mac;
    public String ip;
    public String password;
    /**
     * Polling period in milliseconds.
     */
    public int time_cycle;
    public boolean is_notify;
    /**
     * One switch per error index (Constants.COVER_ERROR .. OTHER_WARNING).
     */
    public boolean[] notify_ctl = new boolean[20];
    /**
     * No error seen yet: -1 is never a reported index, so the first real error always counts as new.
     */
    public int last_error = -1;
    public long last_random_code = -1;
    public TimerTask task = null;

    public PJNotify(String name, String mac, String ip, String pass, int time_cycle, boolean isOn,
                    boolean[] notify_ctl) {
        setNotify(name, mac, ip, pass, time_cycle, isOn, notify_ctl);
    }

    public void setNotify(String name, String mac, String ip, String pass, int time_cycle, boolean isOn,
                          boolean[] notify_ctl) {
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        this.password = pass;
        this.time_cycle = time_cycle;
        this.is_notify = isOn;
        setNotifyCtl(notify_ctl);
    }

    /**
     * Copies the switches, so the caller's array may be reused.
     */
    public void setNotifyCtl(boolean[] notify_ctl) {
        if (notify_ctl != null) {
            this.notify_ctl = notify_ctl.clone();
        }
    }
}
