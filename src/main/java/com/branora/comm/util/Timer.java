/*
 * Runs a countdown on the Handler's thread: start stores the settings and posts START, which seeds
 * a SCHEDULE message carrying the remaining time; each SCHEDULE reports that value to the callback
 * and reposts itself intervalTime milliseconds later, until the value drops below zero and stop
 * delivers finish.
 */
package com.branora.comm.util;

import android.os.Handler;
import android.os.Message;

public class Timer {

	protected static final int START = 120;
	protected static final int SCHEDULE = 119;
	protected static final int STOP = 110;
	private int totalTime;
	private int intervalTime;
	private TimeSchedule run;

	// Counts down from totalTime in steps of intervalTime, reporting the remaining time on each tick
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				Message first = handler.obtainMessage(SCHEDULE);
				first.arg1 = totalTime;
				sendMessage(first);
				break;
			case SCHEDULE:
				if (msg.arg1 >= 0) {
					run.run(msg.arg1);
					Message next = handler.obtainMessage(SCHEDULE);
					// Example: total 10 and interval 3 give run(10), run(7), run(4), run(1); the
					// next value, -2, fails the check above and triggers stop.
					next.arg1 = msg.arg1 - intervalTime;
					sendMessageDelayed(next, intervalTime);
				} else {
					stop();
				}
				break;
			case STOP:
				run.finish();
				break;
			default:
				break;
			}
		};
	};

	

	public Handler getHandler() {
		return handler;
	}



	public interface TimeSchedule {
		public void run(int remainTime);

		public void finish();
	}

	public void start(int totalTime, int intervalTime, TimeSchedule run) {
		this.totalTime = totalTime;
		this.intervalTime = intervalTime;
		this.run = run;
		handler.sendEmptyMessage(START);
	}
	
	public void stop(){
		handler.removeMessages(SCHEDULE);
		handler.sendEmptyMessage(STOP);
	}

}
