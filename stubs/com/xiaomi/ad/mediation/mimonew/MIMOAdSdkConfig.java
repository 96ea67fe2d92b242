/*
 * Stand-in for the reward-video ad SDK (an ad service, not rebuilt here): init succeeds, a load
 * with a non-empty ad id succeeds and one with an empty id fails, and a show plays at once
 * (shown, complete, reward, closed). Answers come on the main thread after the call.
 */
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    public final boolean debug;

    private MIMOAdSdkConfig(boolean debug) {
        this.debug = debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig(debug);
        }
    }
}
