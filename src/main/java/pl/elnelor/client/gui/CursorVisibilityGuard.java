package pl.elnelor.client.gui;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps the operating-system cursor in normal mode while any ElneLor screen is open.
 * The cursor image is reset only when the screen, window or fullscreen state changes, or when
 * the cursor mode had to be restored.
 */
public final class CursorVisibilityGuard {
    private static class_437 lastScreen;
    private static long lastWindowHandle;
    private static boolean lastFullscreen;

    private CursorVisibilityGuard() {
    }

    public static void tick(class_310 client) {
        class_437 screen = client.field_1755;
        if (!isElneLorScreen(screen)) {
            lastScreen = null;
            lastWindowHandle = 0L;
            return;
        }

        long windowHandle = client.method_22683().method_4490();
        boolean fullscreen = client.method_22683().method_4498();
        int cursorMode = GLFW.glfwGetInputMode(windowHandle, GLFW.GLFW_CURSOR);
        boolean screenStateChanged = screen != lastScreen || windowHandle != lastWindowHandle || fullscreen != lastFullscreen;
        if (cursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            GLFW.glfwSetInputMode(windowHandle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        }
        if (screenStateChanged || cursorMode != GLFW.GLFW_CURSOR_NORMAL) {
            GLFW.glfwSetCursor(windowHandle, 0L);
        }

        lastScreen = screen;
        lastWindowHandle = windowHandle;
        lastFullscreen = fullscreen;
    }

    private static boolean isElneLorScreen(class_437 screen) {
        return screen != null && screen.getClass().getName().startsWith("pl.elnelor.");
    }
}
