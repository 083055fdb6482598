package org.cytatec.test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * 测试用：在127.0.0.1的空闲端口上启动memcached、redis-server，并有限次地等待条件成立
 */
public final class TestServers {

    private TestServers() {
    }

    public static int freePort() throws IOException {
        // Port 0 makes the system pick an unused port. The socket is closed on return, which
        // leaves the number free for the server to bind.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** 启动memcached，返回进程 */
    public static Process memcached(int port) throws Exception {
        return start(port, "memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0", "-u", "root");
    }

    public static Process redis(int port) throws Exception {
        // --save with an empty value and --appendonly no keep redis from writing data files.
        return start(port, "redis-server", "--bind", "127.0.0.1", "--port", String.valueOf(port),
                "--save", "", "--appendonly", "no");
    }

    private static Process start(int port, String... command) throws Exception {
        // Output and errors go to one log file in the temp directory, named after the program and
        // port, for example redis-server-6380.log.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), command[0] + "-" + port + ".log"))
                .start();
        // Tries a TCP connect with a 200 ms timeout about every 50 ms, for up to 10 s. If the port
        // never opens, the process is destroyed before the error is thrown.
        if (!waitFor(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 10000)) {
            process.destroy();
            throw new IllegalStateException(command[0] + " did not start on port " + port);
        }
        return process;
    }

    /** 每50毫秒检查一次条件，最多等待timeoutMillis */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any sleep, so a condition that is already true returns
        // at once. The deadline is checked only after a false result, so the last check can run
        // just past timeoutMillis.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
