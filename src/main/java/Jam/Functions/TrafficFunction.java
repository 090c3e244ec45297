/*
 * Reads the server name, port and timeout from the first three arguments and builds the
 * TrafficClient that subclasses use for their transactions.
 */
package Jam.Functions;

import Jam.Traffic.TrafficClient;

public abstract class TrafficFunction extends Function {

    String trafficServerName = null;
    int trafficServerPort = -1;
    int trafficServerTimeout = -1;
    TrafficClient trafficClient = null;

    public TrafficFunction(String[] arguments) throws Exception {
        super(arguments);
        trafficServerName = arguments[0];
        // A non-numeric port or timeout throws NumberFormatException here.
        trafficServerPort = Integer.parseInt(arguments[1]);
        trafficServerTimeout = Integer.parseInt(arguments[2]);
        trafficClient = new TrafficClient(trafficServerName, trafficServerPort, trafficServerTimeout);
    }
}
