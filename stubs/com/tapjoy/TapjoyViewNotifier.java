// Stand-in for Tapjoy's TapjoyViewNotifier: would be told when a Tapjoy view opens or closes; the
// stand-in opens no view, so it is never called.
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidOpen(int viewType);

	void viewDidClose(int viewType);
}
