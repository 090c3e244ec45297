package Jam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a stand-in from stubs/ with the JDK's source launcher, as the README does, on a free port
 * that it reads from the stand-in's first line; the stand-in's later lines are echoed.
 */
public class Stub {

	public final Process process;
	public final String port;

	public Stub(String source, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Runs the JDK that runs the tests, which launches a .java file from source.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("stubs/" + source);
		command.addAll(Arrays.asList(args));
		// stderr is merged so a startup error shows as the first line in the exception.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = reader.readLine();
		if (line == null || !line.matches(".* port \\d+")) {
			// Destroyed so a failed start leaves no process behind.
			process.destroy();
			throw new Exception(source + " did not start: " + line);
		}
		port = line.substring(line.lastIndexOf(' ') + 1);
		// Keeps draining the output so the child never blocks on a full pipe.
		Thread echo = new Thread() {
			public void run() {
				try {
					for (String next; (next = reader.readLine()) != null;)
						System.out.println(next);
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so it does not keep the test JVM alive.
		echo.setDaemon(true);
		echo.start();
	}

	public void stop() {
		process.destroy();
	}
}
