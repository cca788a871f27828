// Stand-in for the vendor OS's memory-info reader: reads the total RAM from /proc/meminfo.
package com.huawei.internal.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemInfoReaderEx {
    private long totalSize;

    public void readMemInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("MemTotal:")) {
                    totalSize = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                    return;
                }
            }
        } catch (IOException | NumberFormatException e) {
            totalSize = 0;
        }
    }

    /** Total RAM in bytes, 0 when unknown. */
    public long getTotalSize() {
        return totalSize;
    }
}
