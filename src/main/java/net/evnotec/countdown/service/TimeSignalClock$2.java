package net.evnotec.countdown.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import net.evnotec.countdown.util.utils.MySoundPool;

class TimeSignalClock$2 implements Runnable {
	ScheduledThreadPoolExecutor executor;
	TimeSignalClock clock;
	int soundId;
	int withTone;
	MySoundPool soundPool;

	@Override public void run() {
		switch (clock.step) {
			case 0:
				soundPool.playSound(25);
				break;
			case 1:
				soundPool.playSound(soundId);
				break;
			// Case 2 has no break, so it also resets the step and stops the executor. The
			// increment then leaves step at 1.
			case 2:
				if (withTone != 0) soundPool.playSound(24);
			default:
				clock.step = 0;
				executor.shutdownNow();
				break;
		}
		++clock.step;
	}
}
