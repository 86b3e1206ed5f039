/*
 * Starts the stand-in for the SDK's server on this machine (SdkServer: HTTP and, on the same port, the
 * editor's WebSocket) and prints its URL, the SDK's server host setting, to run beside an app:
 *   javac -d /tmp/stubs stubs/stub/*.java && java -cp /tmp/stubs stub.StubServers [path=file ...] [--command=file ...]
 * path=file serves the file's text at the path (e.g. /=metadata.json); --command=file sends the file's JSON
 * to the first editor session.
 */
package stub;

import java.nio.file.Files;
import java.nio.file.Path;

public class StubServers {
    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer();
        for (String arg : args) {
            if (arg.startsWith("--command=")) {
                server.editor().send(Files.readString(Path.of(arg.substring("--command=".length()))));
            } else {
                int equals = arg.indexOf('=');
                server.serve(arg.substring(0, equals), Files.readString(Path.of(arg.substring(equals + 1))));
            }
        }
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
