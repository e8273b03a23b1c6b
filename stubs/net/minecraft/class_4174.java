// Stand-in for Minecraft's class_4174 (FoodComponent).
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492) {
}
