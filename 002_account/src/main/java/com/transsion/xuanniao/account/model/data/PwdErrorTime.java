/*
 * Keeps timestamps of failed password attempts and counts those inside a sliding window around the
 * current time, with the window length passed in by each caller.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.ArrayList;
import java.util.Iterator;

public class PwdErrorTime {
    private ArrayList<Long> times;

    public ArrayList<Long> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Long> times) {
        this.times = times;
    }

    public void addErrorTime(Long time, long maxValidityDuration) {
        if (times == null)
            times = new ArrayList<>();
        // 移除超出有效时长的错误记录
        Iterator<Long> iterator = times.iterator();
        while (iterator.hasNext()) {
            Long errorTime = iterator.next();
            // Drops null entries and any entry more than maxValidityDuration before or after now;
            // with a 60000 ms window at now = 100000, 30000 is removed and 50000 is kept. The new
            // time is then added without a check.
            if (errorTime == null
                    || System.currentTimeMillis() - errorTime > maxValidityDuration
                    || (errorTime - System.currentTimeMillis()) > maxValidityDuration)
                iterator.remove();
        }
        times.add(time);
    }

    public int recentErrors(long maxValidityDuration) {
        int count = 0;
        if (times != null)
            for (Long errorTime : times)
                if (errorTime != null
                        && System.currentTimeMillis() - errorTime <= maxValidityDuration
                        && (errorTime - System.currentTimeMillis()) <= maxValidityDuration)
                    count++;
        return count;
    }
}
