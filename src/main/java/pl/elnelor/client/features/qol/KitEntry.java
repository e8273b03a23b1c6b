/*
 * One kit entry: a slot number, an encoded stack string and a count.
 */
package pl.elnelor.client.features.qol;

public record KitEntry(int slot, String encodedStack, int count) {
}
