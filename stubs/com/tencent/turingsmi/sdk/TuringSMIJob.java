package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the Turing SDK's job (the SDK is not available here): its config and the host's
 * device-info provider.
 */
public class TuringSMIJob {
    final TuringSMIConfig config;
    final ITuringInfoProvider infoProvider;

    TuringSMIJob(TuringSMIConfig config, ITuringInfoProvider infoProvider) {
        this.config = config;
        this.infoProvider = infoProvider;
    }

    public static class Builder {
        private TuringSMIConfig config;
        private ITuringInfoProvider infoProvider;

        public Builder setTuringSMIConfig(TuringSMIConfig config) {
            this.config = config;
            return this;
        }

        public Builder setITuringInfoProvider(ITuringInfoProvider provider) {
            this.infoProvider = provider;
            return this;
        }

        public TuringSMIJob build() {
            return new TuringSMIJob(config, infoProvider);
        }
    }
}
