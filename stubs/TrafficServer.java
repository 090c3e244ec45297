/*
 * Stand-in for the scheme's traffic server, which cannot be had here: it answers Jam's traffic
 * requests from the records of a small data file (stubs/traffic-data.txt), so that the traffic
 * programs can be run and tested. Not part of Jam.
 *
 * Start: java stubs/TrafficServer.java PORT DATAFILE   (port 0 takes a free port)
 *
 * A request is 9 ASCII digits giving its length, then the scheme prefix (the text before the
 * first '<') and the XML request; the reply is 9 digits and <DOC><SST-STATUS>..</SST-STATUS>...</DOC>.
 * The first record whose TQ-FUNCTION and match fields equal the request's answers it; with none,
 * the reply has a non-zero SST-STATUS and an SST-MESSAGE saying what was not found.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficServer {

    // each record: TQ-FUNCTION, the "NAME=value,..." fields to match, the fields to answer with
    static final List<String[]> records = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split("\\|", 3));
            }
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Traffic server stand-in with " + records.size() + " records on port " + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    // answers request after request until the client closes the connection
    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[9];
            int first;
            while ((first = in.read()) != -1) {
                header[0] = (byte) first;
                in.readFully(header, 1, 8);
                byte[] request = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII))];
                in.readFully(request);
                byte[] reply = answer(new String(request, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
                out.write(String.format("%09d", reply.length).getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("Connection ended: " + e);
        }
    }

    static String answer(String request) {
        String prefix = request.substring(0, Math.max(request.indexOf('<'), 0)).trim();
        String function = field(request, "TQ-FUNCTION");
        String found = null;
        String notFound = function + " not found";
        for (String[] record : records) {
            if (!record[0].equals(function)) {
                continue;
            }
            boolean matches = true;
            StringBuilder asked = new StringBuilder(function).append(" not found for");
            for (String match : record[1].split(",")) {
                String[] nameValue = match.split("=", 2);
                String value = field(request, nameValue[0]);
                asked.append(' ').append(nameValue[0]).append('=').append(value);
                matches &= nameValue[1].equals(value);
            }
            if (matches) {
                found = record[2];
                break;
            }
            notFound = asked.toString();
        }
        System.out.println("[" + prefix + "] " + (found != null ? function + " found" : notFound));
        return found != null ? "<DOC><SST-STATUS>0</SST-STATUS>" + found + "</DOC>"
                : "<DOC><SST-STATUS>1</SST-STATUS><SST-MESSAGE>" + notFound + "</SST-MESSAGE></DOC>";
    }

    // the text of the first <name>...</name> in the request, or null
    static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
