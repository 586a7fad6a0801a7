package sbgc.object;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serial links: routes that join a serial port of one device to a port of another, so that Serial
 * API traffic coming in on one goes out on the other. Device 1 is the controller itself.
 */
public class SerialLinkCfg implements Cloneable {
    /**
     * Each route is {device, port, device, port}, ports numbered as sbgc32PortToPortNum gives.
     */
    public int[][] routes = new int[0][];

    @Override
    public SerialLinkCfg clone() {
        try {
            SerialLinkCfg copy = (SerialLinkCfg) super.clone();
            copy.routes = new int[routes.length][];
            for (int i = 0; i < routes.length; i++)
                copy.routes[i] = Arrays.copyOf(routes[i], routes[i].length);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The controller's ports 1..4 (UART1, RC_SERIAL, UART2, UART3) are 0..3 in a route; -1 for
     * any other.
     */
    public static int sbgc32PortToPortNum(int port) {
        return (port >= 1 && port <= 4) ? port - 1 : -1;
    }

    /**
     * One line per route with an end at the given port of the given device, that end first.
     */
    public ArrayList<String> getRouteInfo(int device, int portNum) {
        ArrayList<String> info = new ArrayList<String>();
        for (int[] r : routes) {
            if (r[0] == device && r[1] == portNum) {
                info.add(routeEnd(r[0], r[1]) + " <-> " + routeEnd(r[2], r[3]));
            } else if (r[2] == device && r[3] == portNum) {
                info.add(routeEnd(r[2], r[3]) + " <-> " + routeEnd(r[0], r[1]));
            }
        }
        return info;
    }

    static String routeEnd(int device, int portNum) {
        return "device " + device + " port " + portNum;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SerialLinkCfg && Arrays.deepEquals(routes, ((SerialLinkCfg) o).routes);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(routes);
    }
}
