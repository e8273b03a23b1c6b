// Stand-in for Minecraft's class_638 (ClientWorld): the entities and block entities the host puts in it, its chunk manager and properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    public final List<Object> blockEntities = new ArrayList<>();
    public final class_631 chunkManager = new class_631();
    public final class_5271 properties = new class_5271();

    public class_638() {
        this.isClient = true;
    }

    public Iterable<class_1297> method_18112() { return entities; }
    public int method_18120() { return entities.size(); }
    public List<Object> method_72019() { return blockEntities; }
    public class_631 method_2935() { return chunkManager; }

    @Override
    public class_5271 method_8401() { return properties; }

    // ClientWorld.Properties.
    public static class class_5271 implements class_5217 {
        public boolean hardcore;

        @Override
        public boolean method_152() { return hardcore; }
    }
}
