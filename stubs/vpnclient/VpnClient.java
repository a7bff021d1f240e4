/*
 * Stand-in for the VPN client library that PowerVpn logs in with, which no registry here serves.
 * It makes no connection: it logs in when the gateway is host:port and a user is given, and logs out.
 */
package vpnclient;

public class VpnClient {
    private static final VpnClient sInstance = new VpnClient();
    private boolean mOnline = false;

    public static VpnClient getInstance() {
        return sInstance;
    }

    public synchronized boolean login(String gateway, String user, String password) {
        mOnline = gateway != null && gateway.matches("[^:\\s]+:\\d{1,5}") && user != null && !user.isEmpty();
        return mOnline;
    }

    public synchronized void logout() {
        mOnline = false;
    }
}
