/*
 * Named kit whose itemCount sums its entries' counts, counting negative counts as zero.
 */
package pl.elnelor.client.features.qol;

import java.util.List;

public record Kit(String name, List<KitEntry> entries) {
    public int itemCount() {
        int count = 0;
        for (KitEntry entry : entries) count += Math.max(0, entry.count());
        return count;
    }
}
