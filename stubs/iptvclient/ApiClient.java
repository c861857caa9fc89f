// Stand-in for iptvclient.ApiClient, a Go-mobile binding (native Go code) that the app creates in
// PellaTroApp and never calls. An empty class.
package iptvclient;

public final class ApiClient {
    /**
     * Go-mobile's constructor creates the Go object natively, while this one does nothing.
     */
    public ApiClient() {
    }
}
