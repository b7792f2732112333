/*
 * Stand-in for a device's answer to android.net.InetAddresses.isNumericAddress, for runs and tests only (test scope; a
 * Robolectric shadow declared in src/test/resources/robolectric.properties). A device answers true only for an IPv4
 * dotted quad or an IPv6 literal (no brackets); Robolectric's own answer is true for any name that resolves
 * ("localhost"), so the Aliyun OSS SDK took a named endpoint for an IP address and wanted a Host header it had not.
 * No name is looked up here.
 */
package device;

import android.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");

    @Implementation
    protected static boolean isNumericAddress(String address) {
        if (address == null) {
            throw new NullPointerException("address");
        }
        if (IPV4.matcher(address).matches()) {
            return true;
        }
        if (!IPV6_CHARS.matcher(address).matches()) {
            return false;
        }
        try {
            // only hex digits, ':' and '.': the JDK parses it as an IPv6 literal and asks no resolver
            InetAddress.getByName(address);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
