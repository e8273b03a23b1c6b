// Stand-in for Minecraft's class_1269 (ActionResult): the PASS result callbacks return.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new class_1269() {
        @Override
        public String toString() { return "PASS"; }
    };
}
