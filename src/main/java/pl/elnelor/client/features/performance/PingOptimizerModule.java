/*
 * Samples the player's own listed latency at a set interval, smooths it, measures jitter between
 * samples, and marks a stress time when either value crosses a configured guard.
 * shouldThrottleOverlays reports stress for 1.5 s after the latest mark, and other code is
 * expected to call tick regularly and read this together with overlayThrottleMs.
 */
package pl.elnelor.client.features.performance;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class PingOptimizerModule implements ClientModule {
    /**
     * -1 means no sample yet, so the next sample seeds the smoothed value directly instead of
     * blending it.
     */
    private static final int FALLBACK_PING_MS = -1;
    /**
     * Stress stays reported this long after its last mark, so a single spike does not switch
     * throttling on and off between samples.
     */
    private static final long STRESS_HOLD_MS = 1_500L;

    private final ElneLorConfig.ModuleConfig config;
    private int smoothedPingMs = FALLBACK_PING_MS;
    private int lastRawPingMs = FALLBACK_PING_MS;
    private int jitterMs;
    private long lastSampleMs;
    /**
     * It starts at zero, so throttling is off until the first stressed sample.
     */
    private long lastStressMs;

    public PingOptimizerModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "ping_optimizer";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.ping_optimizer");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.ping_optimizer.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.PERFORMANCE;
    }

    @Override
    public boolean isEnabled() {
        return config.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        if (!enabled) {
            // Resetting to the sentinel makes the next sample after re-enabling start fresh
            // instead of blending with old latency.
            smoothedPingMs = FALLBACK_PING_MS;
            lastRawPingMs = FALLBACK_PING_MS;
            jitterMs = 0;
            lastStressMs = 0L;
        }
        ElneLorConfigManager.getInstance().save();
    }

    public void tick(class_310 client) {
        if (!isEnabled() || client.field_1724 == null || client.method_1562() == null) {
            return;
        }

        long now = System.currentTimeMillis();
        long interval = (long) config.number("sampleIntervalMs", 750.0F, 250.0F, 2_000.0F);
        // The default interval of 750 ms (clamped to 250 to 2000 ms) limits how often the player
        // list is read.
        if (now - lastSampleMs < interval) {
            return;
        }
        // The time is recorded before the entry lookup, so a missing entry also waits a full
        // interval before the next try.
        lastSampleMs = now;

        class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
        if (entry == null) {
            return;
        }

        // Negative reported latency is clamped to 0.
        int rawPingMs = Math.max(0, entry.method_2959());
        // Jitter is the change since the previous raw sample and is 0 on the first sample.
        jitterMs = lastRawPingMs < 0 ? 0 : Math.abs(rawPingMs - lastRawPingMs);
        lastRawPingMs = rawPingMs;
        // Exponential smoothing of the sampled latency.
        smoothedPingMs = smoothedPingMs < 0
            ? rawPingMs
            : Math.round(smoothedPingMs * 0.72F + rawPingMs * 0.28F);

        int latencyGuard = Math.round(config.number("latencyGuardMs", 120.0F, 40.0F, 400.0F));
        int jitterGuard = Math.round(config.number("jitterGuardMs", 35.0F, 5.0F, 160.0F));
        // The raw value, not the smoothed one, is compared with the guards (defaults 120 ms
        // latency and 35 ms jitter), so a sudden spike is caught on the sample it happens.
        if (rawPingMs >= latencyGuard || jitterMs >= jitterGuard) {
            lastStressMs = now;
        }
    }

    public boolean shouldThrottleOverlays() {
        return isEnabled()
            && config.toggle("reduceOverlayWork", true)
            && System.currentTimeMillis() - lastStressMs < STRESS_HOLD_MS;
    }

    public long overlayThrottleMs() {
        // The value is only returned here, clamped to 80 to 600 ms; any throttling based on it
        // happens in the caller.
        return (long) config.number("overlayThrottleMs", 180.0F, 80.0F, 600.0F);
    }

    public String status() {
        if (!isEnabled()) {
            return "Ping optimizer: OFF";
        }
        if (smoothedPingMs < 0) {
            return "Optimizer: waiting";
        }

        String mode = config.choice("mode", "BALANCED");
        // The configured mode name is only shown in the text here and does not change the
        // sampling.
        if (shouldThrottleOverlays()) {
            return "Guard: %d ms (%s)".formatted(smoothedPingMs, mode);
        }
        return "Ping: %d ms | jitter %d".formatted(smoothedPingMs, jitterMs);
    }
}
