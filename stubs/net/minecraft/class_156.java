// Stand-in for Minecraft's class_156 (Util): the monotonic clock, and an operating system that records the URIs it is asked to open.
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class class_156 {
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        return class_158.UNKNOWN;
    }

    public enum class_158 {
        UNKNOWN;

        public final List<URI> opened = new ArrayList<>();

        public void method_673(URI uri) {
            opened.add(uri);
        }
    }
}
