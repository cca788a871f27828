package com.huawei.android.hwshare.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that keeps its entries in insertion order, the oldest first, and locks each call.
 * Iterate its views only while holding the lock of the map.
 */
public class SynchronizedLinkedMap<K, V> extends LinkedHashMap<K, V> {
    @Override
    public synchronized V put(K key, V value) {
        return super.put(key, value);
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized V getOrDefault(Object key, V defaultValue) {
        return super.getOrDefault(key, defaultValue);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        return super.entrySet();
    }
}
