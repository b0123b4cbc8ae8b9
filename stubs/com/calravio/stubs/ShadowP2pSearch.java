/* Stand-in for the host's WiFi Direct peer search (Robolectric's ShadowWifiP2pManager lacks
 * discoverPeers): not part of the app. Enable with @Config(shadows = ShadowP2pSearch.class);
 * peers are then reported by sending WIFI_P2P_PEERS_CHANGED_ACTION with EXTRA_P2P_DEVICE_LIST. */
package com.calravio.stubs;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class ShadowP2pSearch extends ShadowWifiP2pManager {

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
