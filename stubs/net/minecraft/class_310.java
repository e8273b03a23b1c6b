// Stand-in for Minecraft's class_310 (MinecraftClient): plain state that the host sets; setScreen, render and tick do what the real client does for the mod; nothing renders.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_315 field_1690 = new class_315();
    public class_327 field_1772 = new class_327();
    public class_329 field_1705;
    public class_312 field_1729;
    public class_309 field_1774 = new class_309();
    public class_757 field_1773;
    public class_702 field_1713 = new class_702();
    public class_761 field_1769 = new class_761();
    public class_636 field_1761;
    public class_239 field_1765;
    public class_1060 textureManager = new class_1060();

    public class_1041 window = new class_1041();
    public class_11633 debugHudProfile = new class_11633();
    public class_9779 renderTickCounter = ignoreFreeze -> 1.0F;
    public class_1297 cameraEntity;
    public class_642 currentServerEntry;
    public class_1132 server;
    public class_4071 overlay;
    public int currentFps;
    public double gpuUtilizationPercentage;
    /** Whether the last frame asked the debug profile to keep the GPU timer on. */
    public boolean gpuTimerEnabled;
    /** What the last method_1523 frame drew. */
    public class_332 lastFrame;
    private int fpsCounter;
    private long nextFpsUpdate = System.currentTimeMillis() + 1000L;

    public class_310() {
        instance = this;
        field_1705 = new class_329(this);
        field_1729 = new class_312(this);
        field_1773 = new class_757(this);
    }

    public static class_310 method_1551() {
        // This stub builds a client on the first call, whereas Minecraft only returns the instance
        // its constructor set.
        if (instance == null) {
            new class_310();
        }
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * A null screen stays null in this stub, whereas Minecraft puts up the title screen when no
     * world is loaded and the death screen when the player is dead.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            field_1729.field_1783 = false;
            screen.method_25423(this, window.method_4486(), window.method_4502());
        } else {
            field_1729.field_1783 = true;
        }
    }

    public void method_1574() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        field_1705.ticks++;
        if (field_1687 != null) {
            field_1687.entities.forEach(entity -> entity.field_6012++);
        }
    }

    public void method_1523(boolean tick) {
        gpuTimerEnabled = debugHudProfile.method_72772(class_11631.field_61553);
        class_332 context = new class_332(this);
        if (field_1687 != null) {
            field_1773.fogRenderer.method_3211(field_1773.method_19418(), field_1690.method_42503().method_41753(), renderTickCounter, 0.0F, field_1687);
            field_1705.method_1753(context, renderTickCounter);
        }
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) field_1729.scaledX(), (int) field_1729.scaledY(),
                    renderTickCounter.method_60637(false));
        }
        lastFrame = context;
        fpsCounter++;
        while (System.currentTimeMillis() >= nextFpsUpdate) {
            currentFps = fpsCounter;
            fpsCounter = 0;
            nextFpsUpdate += 1000L;
        }
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public String method_1515() {
        return "1.21.11";
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_1297 method_1560() {
        return cameraEntity;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public double method_41734() {
        return gpuUtilizationPercentage;
    }

    public int method_47599() {
        return currentFps;
    }

    public class_9779 method_61966() {
        return renderTickCounter;
    }
}
