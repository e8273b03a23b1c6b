// Stand-in for DFU's com.mojang.serialization.DynamicOps: marks a serialized form T (NBT here); codecs know the form they handle.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
