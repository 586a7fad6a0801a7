package simplebgc_gui;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class SimpleBGC_GUIApp extends SingleFrameApplication {
    /**
     * Version of the program, kept in profile files to migrate older ones.
     */
    public static final int VERSION = 2732;

    static final Logger logger = Logger.getLogger(SimpleBGC_GUIApp.class.getName());

    public static SimpleBGC_GUIView mainView = null;

    /**
     * Set by the argument --debug.
     */
    public static boolean debugMode = false;

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        mainView = new SimpleBGC_GUIView(this);
        show(mainView);
    }

    public static Logger getLogger() {
        return logger;
    }

    public static ResourceMap getResourceMap() {
        return getResourceMap(SimpleBGC_GUIApp.class);
    }

    public static ResourceMap getResourceMap(Class<?> c) {
        return Application.getInstance(SimpleBGC_GUIApp.class).getContext().getResourceMap(c);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        for (String arg : args)
            if (arg.equals("--debug"))
                debugMode = true;
        launch(SimpleBGC_GUIApp.class, args);
    }
}
