/*
 * Owns the single active data port. It picks a UDP, TCP or serial implementation by port name, can
 * wrap it in a MavLink tunnel, configures baud rate and parity, and hands it to
 * SerialCommandProcessor. Baud index and parity are static and are reapplied to the port whenever
 * they change. Callers open a port with connect, which runs connect_port first, close it with
 * disconnect, and use getPortList to build the list of port names to choose from.
 */
package sbgc.service;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;

import sbgc.object.Sprav;
import sbgc.utils.Log;
import sbgc.utils.Settings;

public class SerialPortService {
    public static final String PORT_NAME_UDP = "UDP";
    public static final String PORT_NAME_TCP = "WiFi (TCP/IP)";
    public static final String TCP_REMOTE_HOST_DEFAULT = "192.168.4.1";
    public static final String TCP_REMOTE_PORT_DEFAULT = "23";
    
    public static final int TUNNEL_MAVLINK_V2_EXTENSION = 1;
    /**
     * connect_port and getTunnelNames accept tunnel types from 1 up to this value.
     */
    public static final int TUNNEL_MAVLINK_TUNNEL = 10;

    /**
     * Logger
     */
    static final Log logger = new Log(Logger.getLogger(SerialPortService.class.getName()));
    /*
     * DataPort object
     */
    static IDataPort dataPort = null;

    /**
     * Loaded flag
     */
    static boolean loaded = false;

    /**
     * Supported baud rates
     */
    public static int[] SERIAL_BAUD_RATES = {115200, 57600, 38400, 19200, 9600, 256000};
    /**
     * Extended list of baud rates
     */
    public static final int[] SERIAL_BAUD_RATES_EXTENDED = {115200, 57600, 38400, 19200, 9600, 256000, 1200, 2400, 4800, 230400, 921600};
    /**
     * Index of current baudrate in array of used baud rates
     */
    private static int baudIndex = 0;
    /**
     * Passed unchanged to IDataPort.configure together with the baud rate.
     */
    private static int parity = 0;

    public static void initSerialPortService() throws Exception {
        if( loaded ) return;
    }
    
    public static void connect_port(String portName, int tunnelType) throws Exception
    {
        // Matched by exact name; any other name is treated as a serial port name.
        if( portName.equals(PORT_NAME_UDP) )
        {
            String remoteHost;
            int remotePort, localPort;
            // A missing or non-numeric setting, or a zero local port, becomes a single exception
            // that tells the user where to configure UDP.
            try {
                remoteHost = Settings.get("udp.remote_host");
                remotePort = Integer.parseInt(Settings.get("udp.remote_port"));
                localPort = Integer.parseInt(Settings.get("udp.local_port"));
                if( localPort == 0 ) throw new Exception("Local port is not set");
            } catch(Exception e) {
                throw new Exception("Wrong UDP port settings: " + e.getMessage() +
                    ". Go to \"File -> Settings..\" to configure.");
            }
            dataPort = new UDPSerial(remoteHost, remotePort, localPort);
        } else if( portName.equals(PORT_NAME_TCP) ) {
            String remoteHost;
            int remotePort;
            try {
                // TCP falls back to the default host and port when those settings are absent.
                remoteHost = Settings.get("tcp.remote_host", TCP_REMOTE_HOST_DEFAULT);
                remotePort = Integer.parseInt(Settings.get("tcp.remote_port", TCP_REMOTE_PORT_DEFAULT));
            } catch(Exception e) {
                throw new Exception("Wrong TCP port settings: " + e.getMessage() +
                    ". Go to \"File -> Settings..\" to configure.");
            }
            dataPort = new DataPortTCPImpl(remoteHost, remotePort);
        } else {
            dataPort =  new DataPortSerialImpl(portName);
        }
        
        // Wrap dataPort to support tunnels
        if (tunnelType > 0 && tunnelType <= TUNNEL_MAVLINK_TUNNEL) {
            // The component id setting must hold a number, otherwise parseInt throws before any
            // connection is made.
            int compId = Integer.parseInt(Settings.get("tunnel.mavlink.comp_id"));
            dataPort = new DataPortMavLinkImpl(dataPort, compId, tunnelType);
        }
        
        // With a tunnel, connect is called on the wrapper, which holds the inner port.
        dataPort.connect();
        logger.debug("dataPort " + dataPort.getClass().getName() + " connected");
    }
    
    /**
     * The port is opened and configured with the current baud rate and parity, then handed to the
     * processor. Next the saved baud index is applied, which reconfigures only if it differs, and
     * finally the mode is set.
     */
    public static void connect(String portName, boolean isBLE, int tunnelType) throws Exception {
        connect_port(portName, tunnelType);

        // Apply base port configuration settings
        updateSerialPortParams();
        
        // A BLE request is dropped when the port cannot do BLE, so the saved BLE setting becomes
        // 0.
        if( !dataPort.isBLESupported() ) isBLE = false;
        
        SerialCommandProcessor.setDataPort(dataPort);
        
        // A missing setting gives index 0, and setBaudIndex also turns out-of-range values into 0.
        setBaudIndex( Integer.parseInt(Settings.get("latest.serial.baud", "0")) );
        
        if (isBLE) {
            Settings.set("connect.BLE", "1");
            dataPort.setMode(1);
        } else {
            Settings.set("connect.BLE", "0");
            dataPort.setMode(0);
        }
    }
    
    public static void updateSerialPortParams() {
        // Locks the port object, so configuration does not overlap a disconnect. Failures are only
        // logged, and the port stays open with its previous settings.
        if( dataPort != null ) synchronized (dataPort) {
            try {
                dataPort.configure( SERIAL_BAUD_RATES_EXTENDED[baudIndex], parity );
            } catch(Exception e) {
                logger.error("Error configuring serial port: " + e.toString());
            }
        }        
    }

    public static void disconnect_port() throws Exception
    {
        if( dataPort != null ) synchronized (dataPort) {
            logger.info("Disconecting data port " + dataPort.getClass().getName() + "..");
            dataPort.disconnect();
        }
    }
    /**
     * Disconnects serial port.
     *
     * @throws Exception
     */
    public static void disconnect() throws Exception
    {
        // The event listener is removed before the port is closed. disconnect_port locks the same
        // object again, which Java's reentrant monitors allow.
        if( dataPort != null ) synchronized (dataPort) {

            logger.debug("Removing event listener..");
            dataPort.removeEventListener();
            
            disconnect_port();
            dataPort = null;
            logger.info("Data port disconnected.");
        }

        // Runs even when no port was open, so the processor never keeps a port that has been
        // closed.
        SerialCommandProcessor.setDataPort(null);

    }
    
    public static boolean isBaudRateSupported() {
        if( dataPort != null ) return dataPort.isBaudRateSupported();
        return false;
    }
    
    /**
     * Indexes SERIAL_BAUD_RATES_EXTENDED: 11 or -1 becomes 0 (115200), and 10 gives 921600. The
     * port is reconfigured only when the index actually changes.
     */
    public static void setBaudIndex(int _baudIndex) {
        // Correct index
        if(_baudIndex < 0 || _baudIndex >= SERIAL_BAUD_RATES_EXTENDED.length ) _baudIndex = 0;
        
        if( baudIndex != _baudIndex ) {
            baudIndex = _baudIndex;
            logger.debug("Setting baudrate: " + SERIAL_BAUD_RATES_EXTENDED[ baudIndex ]);
            updateSerialPortParams();
        }
    }
    
    public static void setParity(int _parity) {
        if( parity != _parity ) {
            parity = _parity;
            logger.debug("Setting parity: " + parity);
            updateSerialPortParams();
        }
    }
    
    public static int getParity() {
        return parity;
    }

    public static int getBaudIndex() {
        return baudIndex;
    }
    
    /**
     * Linear search of the extended list: 230400 gives 9, and an unlisted rate gives -1.
     */
    public static int getBaudIndexByValue(int baud) {
        for(int i=0; i< SERIAL_BAUD_RATES_EXTENDED.length; ++i) if( SERIAL_BAUD_RATES_EXTENDED[i] == baud ) return i;
        return -1;
    }

    public static int getBaudRate() {
        return SERIAL_BAUD_RATES_EXTENDED[baudIndex];
    }

    public static final IDataPort getDataPort() {
        return dataPort;
    }

    public static boolean isLoaded() {
        return loaded;
    }
    
    public static boolean isPortOpened() {
        return dataPort != null;
    }

    public static boolean isConnected() {
        return dataPort != null && dataPort.isConnected();
    }

    public static ArrayList<Sprav> getPortList(String proxy)
    {
        // The proxy text is appended in parentheses to every display name; with a null proxy
        // nothing is appended.
        proxy = (proxy != null) ? (" (" + proxy + ")") : "";
        CommPortIdentifier portId;

        try
        {
            // Serial ports are numbered from 0 in enumeration order. Each entry's map keeps the
            // raw port name under "port", without the proxy suffix.
            int index = 0;
            ArrayList<Sprav> portList = new ArrayList<Sprav>();

            // Obtain a list of all available ports
            Enumeration portListIdentifiers = CommPortIdentifier.getPortIdentifiers();

            // Loop through all ports
            while (portListIdentifiers.hasMoreElements()) {
                portId = (CommPortIdentifier) portListIdentifiers.nextElement();

                // If this is a serial port (vs. parallel or others) add it to the list
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    final CommPortIdentifier av_port = portId;
                    
                    Sprav sp = new Sprav(index, portId.getName() + proxy, new HashMap<String, Object>() {{
                            put("port", av_port.getName());
                    }});

                    // Add to port list
                    portList.add(sp);
                    ++index;
                }
            }
            // Fixed ids 1000 and 1001 keep the UDP and TCP entries apart from the serial indexes.
            portList.add(new Sprav(1000, PORT_NAME_UDP + proxy));
            portList.add(new Sprav(1001, PORT_NAME_TCP + proxy));
            return portList;
        }
        catch (Exception e) {
            logger.trace("Failed to get available ports: " + e.toString());
            // Any failure returns null rather than an empty list, so callers must check for null.
            return null;
        }
    }

    
    public static String getTunnelNames(int tunnelType) {
        // Uses the same range as the tunnel wrapping in connect_port; every accepted type has the
        // same name.
        if(tunnelType <= 0 || tunnelType > TUNNEL_MAVLINK_TUNNEL) return null;
        
        return "MavLink";
    }
}
