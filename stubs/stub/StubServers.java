/*
 * Starts the stand-ins for the SDK's servers on this machine (SdkServer for HTTP, EditorServer for the
 * editor's WebSocket) and prints their URLs, to run beside an app:
 *   javac -d /tmp/stubs stubs/stub/*.java && java -cp /tmp/stubs stub.StubServers [path=file ...] [--command=file ...]
 * path=file serves the file's text at the path (e.g. /=metadata.json); --command=file sends the file's JSON
 * to the first editor session.
 */
package stub;

import java.nio.file.Files;
import java.nio.file.Path;

public class StubServers {
    public static void main(String[] args) throws Exception {
        SdkServer http = new SdkServer();
        EditorServer editor = new EditorServer();
        for (String arg : args) {
            if (arg.startsWith("--command=")) {
                editor.send(Files.readString(Path.of(arg.substring("--command=".length()))));
            } else {
                int equals = arg.indexOf('=');
                http.serve(arg.substring(0, equals), Files.readString(Path.of(arg.substring(equals + 1))));
            }
        }
        System.out.println("http " + http.url());
        System.out.println("ws " + editor.url());
        Thread.currentThread().join();
    }
}
