package com.transsion.xuanniao.account.comm.mvpbase;

import java.io.Serializable;

/**
 * A failure reply of the server ({code, message, errorExtend}), or a plain reply with no fields
 * that are read.
 */
public class BaseData implements Serializable {
    public int code;
    public String message;
    public ErrorExtend errorExtend;

    public static class ErrorExtend implements Serializable {
        /** Server clock, ms. */
        public long currentTime;
        public boolean needCaptcha;
        /** When a limit or a freeze ends, ms. */
        public long endTime;

        public long getEndTime() {
            return endTime;
        }
    }
}
