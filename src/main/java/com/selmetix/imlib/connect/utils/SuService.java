package com.selmetix.imlib.connect.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SuService {

    /**
     * 执行系统ping，返回平均延迟(ms)，不通或失败时返回-1
     */
    public static int ping(String host, int count) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true)
                    .start();
            String avg = null;
            // The wait comes first, so a stopped ping loop's interrupt ends ping at once instead of
            // holding the thread until it is done. Its few lines fit in the pipe meanwhile.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                process.waitFor();
                String line;
                while ((line = reader.readLine()) != null) {
                    // e.g. "rtt min/avg/max/mdev = 0.031/0.042/0.053/0.011 ms"
                    if (line.contains("min/avg/max")) {
                        avg = line.substring(line.indexOf('=') + 1).trim().split("/")[1];
                    }
                }
            } finally {
                process.destroy();
            }
            return avg == null ? -1 : Math.round(Float.parseFloat(avg));
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return -1;
        }
    }
}
