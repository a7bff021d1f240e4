/*
 * Stand-in for the VPN client library that PowerVpn logs in with, which no registry here serves.
 * It makes no connection: it logs in when the gateway is host:port and a user is given, and logs out.
 */
package vpnclient;

public class VpnClient {
    private static final VpnClient sInstance = new VpnClient();

    public static VpnClient getInstance() {
        return sInstance;
    }

    public boolean login(String gateway, String user, String password) {
        return gateway != null && gateway.matches("[^:\\s]+:\\d{1,5}") && user != null && !user.isEmpty();
    }

    public void logout() {
    }
}
