package simplebgc_gui;

/**
 * Starts the program once for all tests of a run and waits for its main window.
 */
public class AppFixture {
	public static synchronized SimpleBGC_GUIView view() throws Exception {
		if (SimpleBGC_GUIApp.mainView == null)
			SimpleBGC_GUIApp.main(new String[0]);
		long end = System.currentTimeMillis() + 20000;
		while ((SimpleBGC_GUIApp.mainView == null || !SimpleBGC_GUIApp.mainView.getFrame().isShowing())
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		return SimpleBGC_GUIApp.mainView;
	}

	/**
	 * The status text once the Swing thread has shown what was queued for it.
	 */
	public static String statusText() throws Exception {
		final SimpleBGC_GUIView view = view();
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
		return view.statusLabel.getText();
	}
}
