// Stand-in for iptvclient.Iptvclient, the package class of a Go-mobile binding (native Go code):
// its factory of ApiClient, which the app creates and never calls.
package iptvclient;

public abstract class Iptvclient {
    private Iptvclient() {
    }

    /**
     * In Go-mobile this is a native call into Go, while here it only returns a new empty
     * ApiClient.
     */
    public static ApiClient newApiClient() {
        return new ApiClient();
    }
}
