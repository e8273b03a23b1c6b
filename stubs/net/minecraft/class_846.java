// Stand-in for Minecraft's class_846 (ChunkBuilder): queues the tasks sent to it; upload empties the upload count the host set.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_846 {
    public final List<class_851.class_4577> tasks = new ArrayList<>();
    public int chunksToUpload;
    public int freeBufferCount;

    public void method_22756(class_851.class_4577 task) {
        tasks.add(task);
    }

    public void method_22761() {
        chunksToUpload = 0;
    }

    public int method_72046() {
        return tasks.size();
    }

    public int method_34846() {
        return chunksToUpload;
    }

    public int method_34847() {
        return freeBufferCount;
    }

    public static class class_851 {
        public abstract static class class_4577 {
        }
    }
}
