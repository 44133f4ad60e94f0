/*
 * Plain holder of public fields for one projector: its timer task, last code and error,
 * notification settings, and name, ip, mac and password.
 */
package jp.co.branevan.pjqconnection.data;

import java.util.Timer;
import java.util.TimerTask;

public class Projectortimer {
	public Timer timer;// 计时器
	public long lastrandomcode;
	public int lasterror;
	public boolean notifyonoff;
	public boolean[] notifyset;
	public int notifyid;
	public int timertime;
	public String projectname;
	public String projectip;
	public String projectmac;
	public String password;
	public TimerTask task;
}
