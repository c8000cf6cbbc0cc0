/*
 * Keeps one shared scan. startScan reads the subnet from DHCP, queues one reachability probe per
 * host on a 16-thread pool, and hands that pool to a timer thread that cuts it off after 10 s.
 * Probes bump a shared atomic counter, so getDeviceCount can be read mid-scan. The start, stop and
 * status calls are synchronized on the single instance.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.special.wifi.common.safe.bridge.ContextBridge;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the hosts of the Wi-Fi network's own subnet, as its DHCP info gives it, that answer.
 * The subnet is cut to the 254 hosts around this device's own address, each host is asked once
 * with a short timeout on a few background threads, and the whole scan is bounded in time.
 */
public class DeviceScanner {
    private static final DeviceScanner INSTANCE = new DeviceScanner();
    private static final int THREADS = 16;
    private static final int PROBE_TIMEOUT_MS = 300;
    private static final int SCAN_TIMEOUT_MS = 10000;

    private final AtomicInteger deviceCount = new AtomicInteger();
    private ExecutorService executor;

    public static DeviceScanner getInstance() {
        return INSTANCE;
    }

    public synchronized void startScan() {
        if (isScanning()) {
            return;
        }
        // The count is cleared before the DHCP checks, so a start without a usable address leaves
        // 0 and queues nothing.
        deviceCount.set(0);
        WifiManager manager = (WifiManager) ContextBridge.getContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = manager == null ? null : manager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return;
        }
        // DhcpInfo holds addresses with the first byte lowest.
        int address = Integer.reverseBytes(dhcp.ipAddress);
        int mask = Integer.reverseBytes(dhcp.netmask) | 0xFFFFFF00;
        int network = address & mask;
        int hosts = ~mask - 1;
        final ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (int i = 1; i <= hosts; i++) {
            final int host = network + i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    probe(host);
                }
            });
        }
        // shutdown lets the queued probes run but accepts no more, so the pool terminates once
        // they finish and isScanning turns false.
        pool.shutdown();
        executor = pool;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 10 s, shutdownNow drops the probes still queued and interrupts the
                    // running ones. The count keeps the hosts found so far.
                    if (!pool.awaitTermination(SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                        pool.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    pool.shutdownNow();
                }
            }
        }, "device-scan-timer").start();
    }

    private void probe(int host) {
        try {
            // Splits the int into its four bytes, highest first, the order
            // InetAddress.getByAddress expects.
            byte[] bytes = {(byte) (host >>> 24), (byte) (host >>> 16), (byte) (host >>> 8), (byte) host};
            if (InetAddress.getByAddress(bytes).isReachable(PROBE_TIMEOUT_MS)) {
                deviceCount.incrementAndGet();
            }
        } catch (Exception ignored) {
        }
    }

    public synchronized void stopScan() {
        if (executor != null) {
            // Queued probes are dropped and the field cleared, so isScanning is false at once and
            // the next startScan begins a fresh scan.
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized boolean isScanning() {
        return executor != null && !executor.isTerminated();
    }

    /** How many hosts have answered in the current or last scan. */
    public int getDeviceCount() {
        return deviceCount.get();
    }
}
